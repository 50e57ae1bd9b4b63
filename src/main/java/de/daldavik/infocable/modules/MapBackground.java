package de.daldavik.infocable.modules;

import com.opendesign.core.OdGePoint3d;
import com.opendesign.core.OdGsView;
import com.opendesign.td.OdDbDatabase;

import de.daldavik.cafm.geom.oda.opengGL.lock.OdaLock;
import de.daldavik.core.util.FileUtil;
import de.daldavik.infocable.geom.oda.model.factories.net.osm.OdaTile;
import de.daldavik.infocable.geom.oda.model.factories.net.osm.OdaTileFactory;
import de.daldavik.infocable.geom.oda.model.factories.net.osm.OdaTileLoader;
import de.daldavik.infocable.geom.oda.view.net.OdaNetView;
import de.daldavik.oda.core.exception.OdErrorLogger;
import de.daldavik.oda.memory.OdaMemoryTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.vecmath.Point3d;

import org.openstreetmap.gui.jmapviewer.OsmTileLoader;
import org.openstreetmap.gui.jmapviewer.Tile;
import org.openstreetmap.gui.jmapviewer.interfaces.TileLoader;
import org.openstreetmap.gui.jmapviewer.interfaces.TileSource;
import org.openstreetmap.gui.jmapviewer.tilesources.AbstractOsmTileSource;

/**
 * The map background of a 3D net view: the tiles of the map tile server that cover what the view
 * shows, at the zoom where its wider side spans at most four tiles, put under the net on the
 * OpenStreetMap layer. The drawing's metres are those of the Web Mercator map, its origin on the
 * map's origin. The tile server's base URL is the setting "url" of tileserver.properties. The
 * tiles are shared through OdaTileFactory: they go into one drawing at a time, and are free again
 * once its view is closed.
 */
final class MapBackground
{
  /**
   * Width in metres of the one tile of zoom 0, the length of the equator.
   */
  private static final double MAP_WIDTH = 40075016.686;

  private static final OdaTileLoader ODA_TILE_LOADER = new OdaTileLoader();

  private MapBackground()
  {
  }

  /**
   * Loads the tiles from the tile server and writes them into the view's drawing, off the event
   * thread; an error only leaves tiles out.
   */
  static void show(OdaNetView view)
  {
    // The view's field is read on the calling thread; the loading thread uses only these values.
    OdGsView gsView = view.getMainOdGsView();
    OdGePoint3d target = gsView.target();
    double width = gsView.fieldWidth();
    double height = gsView.fieldHeight();
    new Thread(() ->
    {
      try
      {
        TileSource source = new AbstractOsmTileSource("Mapnik",url(),"MAPNIK") {};
        // The largest zoom at which four tiles span the view's wider side, kept in the source's
        // range. Example: 10000 m wide gives log2(16030), about 13.97, so zoom 13, tiles of about
        // 4892 m, about 2.04 tiles across.
        int zoom = Math.max(source.getMinZoom(),Math.min(source.getMaxZoom(),(int)Math.floor(Math.log(4 * MAP_WIDTH / Math.max(width,height)) / Math.log(2))));
        int n = 1 << zoom;
        double size = MAP_WIDTH / n;
        List<OdaTile> odaTiles = new ArrayList<>();

        // The top edge gives the first row and the bottom edge the last; both are clamped, so a
        // view past the map's edge asks for no tile outside it.
        for(int y = row(target.getY() + height / 2,size,n); y <= row(target.getY() - height / 2,size,n); y++)
        {
          for(int x = column(target.getX() - width / 2,size,n); x <= column(target.getX() + width / 2,size,n); x++)
          {
            // The tile's lower-left corner: rows count down from the north, so row y ends at (n/2
            // - y - 1) * size. The scale is metres per pixel, about 19.1 at zoom 13 with 256-pixel
            // tiles.
            odaTiles.add(OdaTileFactory.getInstance().createOdaTile(new Tile(source,x,y,zoom),
              new Point3d((x - n / 2.0) * size,(n / 2.0 - y - 1) * size,0),size / source.getTileSize(),0));
          }
        }

        // The jobs run here, not submitted: a submitted job reports its tile before it ends loading,
        // and OdaTileLoader leaves out a tile that is still loading.
        TileLoader tileLoader = new OsmTileLoader((tile,success) -> {});
        odaTiles.parallelStream().map(OdaTile::getTile).filter(tile -> !tile.isLoaded()).forEach(tile -> tileLoader.createTileLoaderJob(tile).run());
        ODA_TILE_LOADER.loadOdaTiles(view,odaTiles);
        // The repaint runs on the event thread.
        SwingUtilities.invokeLater(view::revalidateRepaint);
      }
      catch(IOException | RuntimeException e)
      {
        OdErrorLogger.logThrowable(e);
      }
    }).start();
  }

  /**
   * Takes the map background out of the view's drawing.
   */
  static void hide(OdaNetView view)
  {
    OdDbDatabase odDbDatabase = view.getOdDbDatabase();
    // Without a block name the drawing holds no map background, and nothing is done.
    String name = OdaTileFactory.getInstance().getBlockTableRecordName(odDbDatabase);

    if(name != null)
    {
      // The transaction closes before the write lock.
      try(AutoCloseable lock = OdaLock.writeLock(odDbDatabase); OdaMemoryTransaction transaction = new OdaMemoryTransaction())
      {
        ODA_TILE_LOADER.removeOdDbBlockReference(transaction,view,name);
        OdaTileFactory.getInstance().removeBlockTableRecordName(odDbDatabase.getUSERR1());
      }
      catch(Exception e)
      {
        OdErrorLogger.logThrowable(e);
      }

      view.revalidateRepaint();
    }
  }

  /**
   * The column of the map tile of size metres at the drawing's x, within the n columns.
   */
  private static int column(double x, double size, int n)
  {
    // Example with n = 4 and size a quarter of MAP_WIDTH: x = 0 gives column 2; x at the east edge
    // gives 4, clamped to 3.
    return(Math.max(0,Math.min(n - 1,(int)Math.floor(x / size + n / 2.0))));
  }

  /**
   * The row of the map tile at the drawing's y; rows count from the north.
   */
  private static int row(double y, double size, int n)
  {
    // Example with n = 4 and size a quarter of MAP_WIDTH: y = 0 gives row 2, y of half MAP_WIDTH
    // gives row 0.
    return(Math.max(0,Math.min(n - 1,(int)Math.floor(n / 2.0 - y / size))));
  }

  private static String url() throws IOException
  {
    Properties setting = new Properties();

    try(InputStream in = FileUtil.getRootPath("tileserver.properties").openStream())
    {
      setting.load(in);
    }

    // The file is read on each show; without "url" the base URL is null.
    return(setting.getProperty("url"));
  }
}
