package de.daldavik.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Paths of the program's resources, and small file helpers.
 */
public final class FileUtil
{
  private FileUtil()
  {
  }

  /**
   * The package of a fully qualified class name as a resource path: "a.b.C" gives "a/b".
   */
  public static String getPackagePath(String className)
  {
    int idx = className.lastIndexOf('.');
    // A class name without a package, such as "Foo", gives "".
    return(idx < 0 ? "" : className.substring(0,idx).replace('.','/'));
  }

  /**
   * A resource at the root of the class path, or null when there is none.
   */
  public static URL getRootPath(String name)
  {
    // The leading slash makes the name absolute, so it is resolved from the class path root and
    // not from this class's package.
    return(FileUtil.class.getResource("/" + name));
  }

  /**
   * Whether a file may be written under the name: an existing file that can be opened for writing,
   * or a new one in an existing, writable folder.
   */
  public static boolean canExport(String fileName)
  {
    if(fileName == null || fileName.isBlank())
    {
      return(false);
    }

    // Made absolute so that a bare name like "out.csv" still has a parent folder to check.
    File file = new File(fileName).getAbsoluteFile();

    if(file.isDirectory())
    {
      return(false);
    }

    if(file.exists())
    {
      // opening for appending fails while another program holds the file
      try(OutputStream out = new FileOutputStream(file,true))
      {
        return(true);
      }
      catch(IOException e)
      {
        return(false);
      }
    }

    File folder = file.getParentFile();
    // A file at the file system root has no parent, which gives false.
    return(folder != null && folder.isDirectory() && folder.canWrite());
  }

  /**
   * Copies the rest of the input to the output; neither is closed.
   */
  public static void copy(InputStream in, OutputStream out) throws IOException
  {
    // Reads until the end of the input, blocking as long as the input blocks.
    in.transferTo(out);
  }

  /**
   * The bytes of a ZIP archive that holds the file as its only entry under the name; the archive is
   * made in a temporary file that is deleted when the stream is closed.
   */
  public static InputStream getZipInputStream(File file, String entryName) throws IOException
  {
    File zip = File.createTempFile("zip",".zip");
    // Deletion at exit is a fallback for when the returned stream is never closed.
    zip.deleteOnExit();

    try(ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry(entryName));
      Files.copy(file.toPath(),out);
      out.closeEntry();
    }
    catch(IOException | RuntimeException e)
    {
      // A half-written archive is not left behind when copying fails.
      Files.deleteIfExists(zip.toPath());
      throw e;
    }

    return(new FileInputStream(zip)
    {
      @Override
      public void close() throws IOException
      {
        // The stream is closed first, because some platforms cannot delete an open file.
        super.close();
        Files.deleteIfExists(zip.toPath());
      }
    });
  }
}
