/*
 * Swaps a node label's translucent image for an opaque copy, only when the export hint is a
 * PrintExport and the node is a J2DNodeLabel. The copy is built pixel by pixel: fully transparent
 * pixels take the label's background color, or white without one, and the rest keep their RGB. The
 * original image is registered with the export before the label gets the copy.
 */
package de.daldavik.infocable.geom.j2d.export;

import de.daldavik.cafm.geom.j2d.export.Export;
import de.daldavik.cafm.geom.j2d.export.NodeExport;
import de.daldavik.cafm.geom.j2d.export.PrintExport;
import de.daldavik.cafm.geom.j2d.model.properties.Graphics2DPaintable;
import de.daldavik.cafm.geom.j2d.model.schema.J2DNodeLabel;
import de.daldavik.cafm.geom.j2d.view.J2DView;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.util.Objects;

public class NodeLabelExport extends NodeExport {
  
  @Override
  public void substitute (Graphics2DPaintable node,
                          Graphics2D graphics) {
    Object exportType = graphics.getRenderingHint (J2DView.KEY_GRAPHICS_EXPORTTYPE);
    Export export =
      exportType instanceof Export ?
             (Export)exportType :
             null;
    if ((export instanceof PrintExport) &&
        (node instanceof J2DNodeLabel)) {
        substituteImage (export, (J2DNodeLabel)node);
    }
  }


  private void substituteImage (Export export, J2DNodeLabel nodeLabel) {
    
    Image image = nodeLabel.getImage();
    if (image instanceof BufferedImage) {
        BufferedImage bi = (BufferedImage)image;
        // check for alpha channel
        if (bi.getType() == BufferedImage.TYPE_INT_ARGB) {
            BufferedImage bi2 = new BufferedImage (bi.getWidth(),
                                                   bi.getHeight(),
                                                   BufferedImage.TYPE_INT_RGB);
            WritableRaster raster = bi.getRaster();
            ColorModel cm = bi.getColorModel();
            // check for transparent color & substitute if found
            // default white
            int substRgb = 0xFFFFFF;
            if (Objects.nonNull (nodeLabel.getBackgroundColor())) {
                int red = nodeLabel.getBackgroundColor().getRed();
                int green = nodeLabel.getBackgroundColor().getGreen();
                int blue = nodeLabel.getBackgroundColor().getBlue();
                // Packs the background into 0xRRGGBB: red 200, green 100, blue 50 give 0xC86432.
                substRgb = (red << 16) | (green << 8) | blue;
            }

            for (int x = 0; x <bi.getWidth(); x++) {
                for (int y = 0; y <bi.getHeight(); y++) {
                    // Reading through the color model works for the raster's own pixel layout;
                    // passing null allocates a new data array for each pixel.
                    Object inData = raster.getDataElements (x, y, null);
                    // get color for current pixel
                    int rgb =  (cm.getRed (inData) << 16) |
                                (cm.getGreen(inData) << 8) |
                                 cm.getBlue (inData);
                    // transparent color ?
                    if (cm.getAlpha (inData) == 0) {
                        rgb = substRgb;
                    }
                    bi2.setRGB (x, y, rgb);
                }
            }
            // The original ARGB image is registered with the export before the opaque copy
            // replaces it.
            export.addObject (nodeLabel, bi);
            nodeLabel.setImage (bi2);
        }
    }
    
  }

}
