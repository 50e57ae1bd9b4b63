/*
 * Stand-in for the map tile server (an OpenStreetMap-style server of z/x/y.png tiles) that the
 * program's map background loads its tiles from through JMapViewer. It serves on the host and port
 * of the URL in tileserver.properties a plain generated PNG for each tile of the Web Mercator grid:
 * the tile's sub-grid and its zoom, column and row. It holds no map data.
 */
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Starts the stand-in tile server.
 * <pre>
 * java tileserver.StandInTileServer
 * </pre>
 */
public final class StandInTileServer {

	private static final String SETTING_FILE = "/tileserver.properties";
	private static final int TILE_SIZE = 256;
	/**
	 * Zooms up to 30 are served here, while the OpenStreetMap standard tile server stops at zoom
	 * 19.
	 */
	private static final int MAX_ZOOM = 30;
	private static final Pattern TILE = Pattern.compile("/(\\d{1,2})/(\\d{1,10})/(\\d{1,10})\\.png");

	private StandInTileServer() {
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/**
	 * Starts the server at the URL of tileserver.properties.
	 *
	 * @return the running server
	 * @throws IOException when the setting cannot be read or the port is taken
	 */
	public static HttpServer start() throws IOException {
		Properties setting = new Properties();
		try (InputStream in = StandInTileServer.class.getResourceAsStream(SETTING_FILE)) {
			setting.load(in);
		}
		URI url = URI.create(setting.getProperty("url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.createContext("/", StandInTileServer::serve);
		server.start();
		return server;
	}

	/**
	 * Answers z/x/y.png with the tile's image; anything else, or a tile outside the grid of its zoom,
	 * is not found.
	 */
	private static void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			Matcher matcher = TILE.matcher(exchange.getRequestURI().getPath());
			long z = matcher.matches() ? Long.parseLong(matcher.group(1)) : -1;
			long x = z < 0 ? -1 : Long.parseLong(matcher.group(2));
			long y = z < 0 ? -1 : Long.parseLong(matcher.group(3));
			if (z < 0 || z > MAX_ZOOM || x >= 1L << z || y >= 1L << z) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(draw((int) z, (int) x, (int) y), "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		}
	}

	/**
	 * The tile as an opaque image: a chequered background, so that neighbouring tiles differ, an
	 * eight by eight sub-grid, the tile's border and "z/x/y" in its middle.
	 */
	private static BufferedImage draw(int z, int x, int y) {
		BufferedImage image = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor((x + y) % 2 == 0 ? new Color(0xF2EFE9) : new Color(0xE4EEDC));
		g.fillRect(0, 0, TILE_SIZE, TILE_SIZE);
		g.setColor(new Color(0xC8C8C8));
		for (int i = TILE_SIZE / 8; i < TILE_SIZE; i += TILE_SIZE / 8) {
			g.drawLine(i, 0, i, TILE_SIZE);
			g.drawLine(0, i, TILE_SIZE, i);
		}
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, TILE_SIZE - 1, TILE_SIZE - 1);
		String text = z + "/" + x + "/" + y;
		g.drawString(text, (TILE_SIZE - g.getFontMetrics().stringWidth(text)) / 2, TILE_SIZE / 2);
		g.dispose();
		return image;
	}
}
