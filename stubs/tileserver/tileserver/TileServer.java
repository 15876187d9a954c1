/*
 * Stand-in for the web tile servers (OpenStreetMap and Bing tiles, SVG label tiles) that this
 * machine can't reach. Built for the tests and the example only, not into the library jar. It
 * listens on a loopback port that it picks and is reached as an HTTP proxy: useAsProxy points the
 * JVM's http.proxyHost and http.proxyPort at it, so the library's tile URLs stay as they are and
 * the stand-in reads z/x/y from the path of each request.
 */
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TileServer {
    private static final Pattern XYZ = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.(png|svg)");
    private static final Pattern QUADKEY = Pattern.compile("/comp/ch/([0-3]*)");

    private final HttpServer server_;
    private final List<String> paths_ = Collections.synchronizedList(new ArrayList<String>());

    public TileServer() throws IOException {
        server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server_.createContext("/", this::serve);
        server_.start();
    }

    /** Sends the JVM's plain HTTP requests through this server. */
    public TileServer useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(server_.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server_.stop(0);
    }

    /** How many requests asked for this path. */
    public int requests(String path) {
        return Collections.frequency(paths_, path);
    }

    /** The colour of the PNG tile z/x/y. */
    public static int colour(long z, long x, long y) {
        int r = (int) (40 + 70 * x + 30 * z) % 256;
        int g = (int) (60 + 70 * y + 50 * z) % 256;
        int b = (int) (90 + 40 * (x + y) + 20 * z) % 256;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private void serve(HttpExchange ex) throws IOException {
        // A proxy request carries the whole URL; only its path names the tile.
        String path = ex.getRequestURI().getPath();
        paths_.add(path);
        long[] zxy = null;
        String kind = "png";
        Matcher m = XYZ.matcher(path);
        if (m.matches()) {
            zxy = new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2)),
                    Long.parseLong(m.group(3))};
            kind = m.group(4);
        } else if ((m = QUADKEY.matcher(path)).matches()) {
            zxy = fromQuadkey(m.group(1));
        }

        byte[] body;
        if (zxy == null || zxy[0] > 30 || zxy[1] >= 1L << zxy[0] || zxy[2] >= 1L << zxy[0]) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        } else if (kind.equals("png")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            body = png(zxy[0], zxy[1], zxy[2]);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/svg+xml");
            body = svg(zxy[0], zxy[1], zxy[2]).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Each digit holds one bit of x (1) and one of y (2), from the highest level down. */
    static long[] fromQuadkey(String key) {
        long z = key.length(), x = 0, y = 0;
        for (int i = 0; i < z; i++) {
            int digit = key.charAt(i) - '0';
            x = x << 1 | (digit & 1);
            y = y << 1 | (digit >> 1);
        }
        return new long[]{z, x, y};
    }

    static byte[] png(long z, long x, long y) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(colour(z, x, y), true));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.BLACK);
        g.drawString(z + "/" + x + "/" + y, 4, 14);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Three labels: the key in black, a red one over it, and a blue one along a path below.
     */
    static String svg(long z, long x, long y) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
                + " width=\"256\" height=\"256\">"
                + "<defs><path id=\"road\" d=\"M 40 200 L 200 200\"/></defs>"
                + "<text x=\"20\" y=\"80\" font-size=\"40\" fill=\"#000000\">" + z + "-" + x + "-" + y + "</text>"
                + "<text x=\"40\" y=\"90\" font-size=\"40\" fill=\"#ff0000\">Row " + y + "</text>"
                + "<text font-size=\"32\" fill=\"#0000ff\"><textPath xlink:href=\"#road\">Road " + x
                + "</textPath></text></svg>";
    }
}
