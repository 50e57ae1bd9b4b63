package de.daldavik.core.util;

import de.daldavik.core.ui.image.DefaultResizableIcon;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Loads icons by name from the registered resource roots: SVG drawn by Batik at the wanted size,
 * other formats (PNG, GIF, JPEG) read by ImageIO and scaled to it. A name is looked up under each
 * root in the order the roots were added, then at the root of the class path. Icons are kept once
 * loaded.
 */
public final class ImgUtil
{
  private static final Logger LOG = Logger.getLogger(ImgUtil.class.getName());

  /**
   * Copy-on-write lets find iterate the roots while another thread adds one.
   */
  private static final List<URL> ROOTS = new CopyOnWriteArrayList<>();

  /**
   * ConcurrentHashMap cannot hold null, so a failed load is kept as an empty Optional. That
   * resource is then not read again.
   */
  private static final Map<String,Optional<Icon>> ICONS = new ConcurrentHashMap<>();

  private ImgUtil()
  {
  }

  /**
   * Adds a resource folder to look icons up in; null and a folder added before are ignored.
   */
  public static void addURL(URL root)
  {
    if(root == null)
    {
      return;
    }

    try
    {
      // Without a trailing slash, resolving a relative name would replace the last path segment.
      // For example, "file:/img/icons" with "a.svg" would give "file:/img/a.svg".
      URL folder = root.toExternalForm().endsWith("/") ? root : new URL(root.toExternalForm() + "/");

      // Compared by string form, since URL.equals may resolve host names.
      if(ROOTS.stream().noneMatch(r -> r.toExternalForm().equals(folder.toExternalForm())))
      {
        ROOTS.add(folder);
      }
    }
    catch(MalformedURLException e)
    {
      LOG.log(Level.WARNING,e.getLocalizedMessage(),e);
    }
  }

  /**
   * The icon of the name in its own size, or null when there is none.
   */
  public static Icon createIcon(String name)
  {
    return(createIcon(name,(Dimension)null));
  }

  /**
   * The icon of the name drawn in the size, or null when no root holds the name.
   */
  public static Icon createIcon(String name, Dimension size)
  {
    URL url = find(name);
    return(url != null ? createIcon(url,size) : null);
  }

  /**
   * The icon of the resource drawn in the size (null: its own size), or null when it cannot be read;
   * each call gives an icon of its own that can be resized.
   */
  public static Icon createIcon(URL url, Dimension size)
  {
    if(url == null)
    {
      return(null);
    }

    // The size is part of the key, for example "…/a.svg#16x16", so each size is loaded and kept on
    // its own. A null size has its own entry.
    String key = url.toExternalForm() + (size != null ? "#" + size.width + "x" + size.height : "");
    // The load runs at most once per key, even with concurrent callers.
    Icon icon = ICONS.computeIfAbsent(key,k -> Optional.ofNullable(load(url,size))).orElse(null);
    // A new wrapper is made on every call, while the loaded icon underneath is shared by all
    // wrappers.
    return(icon != null ? new DefaultResizableIcon(icon) : null);
  }

  /**
   * The first existing resource of the name: under the roots, then at the class path root.
   */
  static URL find(String name)
  {
    if(name == null || name.isEmpty())
    {
      return(null);
    }

    // The leading slash is dropped, otherwise URL resolution would start at the root's host and
    // not below the folder.
    String relative = name.startsWith("/") ? name.substring(1) : name;

    for(URL root : ROOTS)
    {
      try
      {
        URL url = new URL(root,relative);

        // Opening the resource is the check used here, for jar: and file: URLs alike.
        if(exists(url))
        {
          return(url);
        }
      }
      catch(MalformedURLException e)
      {
        LOG.log(Level.FINE,e.getLocalizedMessage(),e);
      }
    }

    return(FileUtil.getRootPath(relative));
  }

  private static boolean exists(URL url)
  {
    try(InputStream in = url.openStream())
    {
      return(in != null);
    }
    catch(IOException e)
    {
      return(false);
    }
  }

  private static Icon load(URL url, Dimension size)
  {
    try
    {
      // The reader is chosen by the file extension of the path, ignoring case.
      BufferedImage image = url.getPath().toLowerCase(Locale.ROOT).endsWith(".svg") ? transcode(url,size) : scale(ImageIO.read(url),size);
      return(image != null ? new ImageIcon(image) : null);
    }
    catch(IOException | TranscoderException | RuntimeException e)
    {
      // Failures are logged once; the empty entry in the cache keeps later calls from retrying.
      LOG.log(Level.WARNING,url + ": " + e.getLocalizedMessage(),e);
      return(null);
    }
  }

  /**
   * Draws the SVG document in the size, keeping its proportions, centred.
   */
  private static BufferedImage transcode(URL url, Dimension size) throws TranscoderException
  {
    BufferedImageTranscoder transcoder = new BufferedImageTranscoder();

    if(size != null)
    {
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_WIDTH,Float.valueOf(size.width));
      transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_HEIGHT,Float.valueOf(size.height));
    }

    transcoder.transcode(new TranscoderInput(url.toExternalForm()),null);
    // Stays null when Batik never calls writeImage.
    return(transcoder.image);
  }

  private static BufferedImage scale(BufferedImage image, Dimension size)
  {
    // Returned unchanged without a size or when it already has it.
    if(image == null || size == null || (image.getWidth() == size.width && image.getHeight() == size.height))
    {
      return(image);
    }

    // BufferedImage rejects zero or negative sizes, hence at least 1. The drawing stretches to the
    // size without keeping proportions.
    BufferedImage scaled = new BufferedImage(Math.max(1,size.width),Math.max(1,size.height),BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = scaled.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
    g.drawImage(image,0,0,scaled.getWidth(),scaled.getHeight(),null);
    g.dispose();
    return(scaled);
  }

  /**
   * The image of the icon, drawn into a new image unless the icon has one; null for null.
   */
  public static Image getImage(Icon icon)
  {
    if(icon == null)
    {
      return(null);
    }

    if(icon instanceof ImageIcon)
    {
      return(((ImageIcon)icon).getImage());
    }

    // An icon of zero width or height still yields a 1 x 1 image.
    BufferedImage image = new BufferedImage(Math.max(1,icon.getIconWidth()),Math.max(1,icon.getIconHeight()),BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    icon.paintIcon(null,g,0,0);
    g.dispose();
    return(image);
  }

  /**
   * The icon as an {@link ImageIcon}; null for null.
   */
  public static ImageIcon getImageIcon(Icon icon)
  {
    if(icon == null || icon instanceof ImageIcon)
    {
      return((ImageIcon)icon);
    }

    return(new ImageIcon(getImage(icon)));
  }

  /**
   * Keeps the image Batik draws instead of writing it out.
   */
  private static final class BufferedImageTranscoder extends ImageTranscoder
  {
    private BufferedImage image;

    @Override
    public BufferedImage createImage(int width, int height)
    {
      // ARGB keeps the transparency of the SVG background.
      return(new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB));
    }

    @Override
    public void writeImage(BufferedImage img, TranscoderOutput output)
    {
      this.image = img;
    }
  }
}
