/*
 * Runs the web tile sources end to end against a local TileServer used as an HTTP proxy. Tiles are
 * fetched, cached, drawn and cleared. Missing tiles are filled from their children or their
 * parent, SVG labels are drawn with collision hiding, and a tile can be written to a PNG file. A
 * single static server serves every test and counts requests by path. Since Volley delivers its
 * results on the main looper, each test waits with await, which idles that looper until the
 * expected tiles are cached.
 */
package com.dorvara.mapview.layer.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.dorvara.mapview.MapView;
import com.dorvara.mapview.Views;
import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.TileLayerOptions;
import com.dorvara.mapview.layer.network.BingUrlRewrite;
import com.dorvara.mapview.layer.network.IUrlRewrite;
import com.dorvara.mapview.layer.network.OpenStreetUrlRewrite;
import com.dorvara.mapview.primitive.Pixel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import tileserver.TileServer;

@RunWith(RobolectricTestRunner.class)
public class WebTilesTest {
    /**
     * Request counts build up across all tests, so exact counts are only checked for a path that a
     * single test asks for.
     */
    static TileServer server;
    /**
     * The tests read the cache without fetching through CACHED, and make the source fetch through
     * ASK.
     */
    static final SrcOptions CACHED = new SrcOptions(false, false, false);
    static final SrcOptions ASK = new SrcOptions(true, true, true);

    @BeforeClass
    public static void startServer() throws Exception {
        // The proxy properties send the library's real tile URLs to the loopback server.
        server = new TileServer().useAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where Volley delivers, until cond holds; 10 s at most. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // The looper is idled before each check because responses are only delivered there; the
        // assert below fails the test if the time runs out.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Views.idle();
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
        // A final idle lets any work queued by the last delivery run before the caller draws.
        Views.idle();
    }

    /** Whether the four tiles 0..1 x 0..1 of zoom z are in the source's cache. */
    static boolean holdsFour(ITileSource src, int z) {
        // i % 2 and i / 2 visit (0,0), (1,0), (0,1) and (1,1).
        for (int i = 0; i < 4; i++)
            if (src.getTile(i % 2, i / 2, z, CACHED) == null)
                return false;
        return true;
    }

    /** A layer whose canvas origin is the top-left corner of the world. */
    static TileLayer layer(MapView view, ITileSource src, int zoom) {
        TileLayer layer = (TileLayer) view.add(new TileLayer(new TileLayerOptions.DefaultMDPI(), src, new EPSG_3857()));
        // This is the corner that EPSG_3857 maps to x 0, y 0.
        layer.setPos(new Pixel.Double(-180, 85.0511287798));
        layer.setZoom(zoom);
        return layer;
    }

    @Test
    public void webTilesArriveAreCachedRedrawTheViewAndCanBeAskedAgain() throws Exception {
        // Both URL schemes go through the same checks, each with a fresh view and source.
        for (IUrlRewrite rewrite : new IUrlRewrite[]{new OpenStreetUrlRewrite(), new BingUrlRewrite()}) {
            MapView view = Views.onScreen(512, 512);
            BitmapTileSource src = new BitmapTileSource(rewrite);
            TileLayer tiles = layer(view, src, 1);
            view.notifyReady();
            Views.idle();
            // Clearing the flag after setup means the await below only sees an invalidation caused
            // by arriving tiles.
            shadowOf(view).clearWasInvalidated();

            // The first draw asks for the missing tiles; the await then shows that a tile's
            // arrival redraws the view.
            Views.draw(view);
            await(() -> shadowOf(view).wasInvalidated());
            await(() -> holdsFour(src, 1));
            // At zoom 1 and scale 1.8 each tile is 460.8 px wide.
            Bitmap bm = Views.draw(view);
            // 200 is below the tile width of 460.8 and 480 is above it, so the four points fall in
            // the four tiles.
            assertEquals(TileServer.colour(1, 0, 0), bm.getPixel(200, 200));
            assertEquals(TileServer.colour(1, 1, 0), bm.getPixel(480, 200));
            assertEquals(TileServer.colour(1, 0, 1), bm.getPixel(200, 480));
            assertEquals(TileServer.colour(1, 1, 1), bm.getPixel(480, 480));

            tiles.clearTiles();
            // clearTiles empties the source's cache too.
            assertNull(src.getTile(0, 0, 1, CACHED));
            view.remove(tiles);
        }
        // OSM paths are z/x/y, and the Bing quadkey "1" is tile x 1, y 0 at zoom 1.
        assertTrue(server.requests("/1/1/0.png") > 0);
        assertTrue(server.requests("/comp/ch/1") > 0);

        // A tile the server has not got fails, and a later ask fetches it again.
        BitmapTileSource src = new BitmapTileSource(new OpenStreetUrlRewrite());
        // x 5 is beyond 0..1 at zoom 1, so the server answers 404. The condition asks with ASK on
        // every round and holds once the path has been requested twice while the tile is still
        // uncached.
        layer(Views.mapView(64, 64), src, 1);
        await(() -> src.getTile(5, 0, 1, ASK) == null && server.requests("/1/5/0.png") == 2);
    }

    @Test
    public void svgLabelsBecomePatchesAndAnOverlappingOneHides() throws Exception {
        MapView view = Views.mapView(512, 512);
        // The lambda serves as the URL rewrite; its z/x/y.svg path matches the server's tile
        // pattern.
        SvgTileSource src = new SvgTileSource((x, y, z, force) -> "http://labels.test/" + z + "/" + x + "/" + y + ".svg");
        layer(view, src, 0);
        view.notifyReady();
        Views.draw(view);
        await(() -> src.getTile(0, 0, 0, CACHED) != null);
        // Even the red label that later collides gets a patch, one for each text element.
        assertEquals(3, ((SvgTile) src.getTile(0, 0, 0, CACHED)).patch_.size());

        Bitmap bm = Views.draw(view);
        int[] black = count(bm, Color.BLACK), red = count(bm, Color.RED), blue = count(bm, Color.BLUE);
        // The key's baseline is at 80 and the path at 200, scaled by 1.8; the red label is hidden.
        assertTrue(black[0] > 100 && black[1] >= 80 && black[2] <= 150);
        assertTrue(blue[0] > 100 && blue[1] >= 300 && blue[2] <= 365);
        // The red text overlaps the black key, so collision hides it and no red pixel remains.
        assertEquals(0, red[0]);
    }

    /** How many pixels have the colour, and the first and last rows that hold one. */
    static int[] count(Bitmap bm, int colour) {
        // The first row starts at the height and the last at -1, so a colour that is never found
        // leaves the count at 0 and both rows out of range.
        int[] found = {0, bm.getHeight(), -1};
        for (int y = 0; y < bm.getHeight(); y++)
            for (int x = 0; x < bm.getWidth(); x++)
                if (bm.getPixel(x, y) == colour) {
                    found[0]++;
                    found[1] = Math.min(found[1], y);
                    // Rows are scanned downward, so the last match holds the lowest row.
                    found[2] = y;
                }
        return found;
    }

    @Test
    public void missingTileIsDrawnFromItsChildrenOrItsParent() throws Exception {
        MapView view = Views.mapView(512, 512);
        BitmapTileSource src = new BitmapTileSource(new OpenStreetUrlRewrite());
        TileLayer tiles = layer(view, src, 1);
        view.notifyReady();
        Views.draw(view);
        await(() -> holdsFour(src, 1));

        // Tile 0:0 at zoom 0 is not loaded yet: its four children fill its quarters.
        tiles.setZoom(0);
        Bitmap bm = Views.draw(view);
        assertNull(src.getTile(0, 0, 0, CACHED));
        assertEquals(TileServer.colour(1, 0, 0), bm.getPixel(100, 100));
        assertEquals(TileServer.colour(1, 1, 1), bm.getPixel(400, 400));

        // At zoom 2 the quarters of the nearest parent, 0:0 at zoom 1, stand in for 0:0 and 1:1.
        tiles.setZoom(2);
        bm = Views.draw(view);
        assertNull(src.getTile(1, 1, 2, CACHED));
        assertEquals(TileServer.colour(1, 0, 0), bm.getPixel(100, 100));
        assertEquals(TileServer.colour(1, 0, 0), bm.getPixel(480, 480));

        // Tile 0:0 at zoom 1 is missing while its children and its parent are loaded: the
        // children show, and the parent is not drawn over them.
        tiles.clearTiles();
        // After clearTiles, ASK fetches the zoom 0 parent and the four zoom 2 tiles, but not 0:0
        // at zoom 1.
        src.getTile(0, 0, 0, ASK);
        for (int i = 0; i < 4; i++)
            src.getTile(i % 2, i / 2, 2, ASK);
        await(() -> src.getTile(0, 0, 0, CACHED) != null && holdsFour(src, 2));
        tiles.setZoom(1);
        bm = Views.draw(view);
        assertNull(src.getTile(0, 0, 1, CACHED));
        // The zoom 2 colours differ from the parent's colour(0, 0, 0), so the parent is not drawn
        // over its children.
        assertEquals(TileServer.colour(2, 0, 0), bm.getPixel(100, 100));
        assertEquals(TileServer.colour(2, 1, 1), bm.getPixel(400, 400));
    }

    @Test
    public void serializedTileIsAPngUnderTheNamedPathAndCopiesAreMutable() {
        BitmapTileSource src = new BitmapTileSource(new OpenStreetUrlRewrite());
        // copy with false yields an immutable RGB_565 bitmap for the copyBitmap check below.
        Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).copy(Bitmap.Config.RGB_565, false);
        File dir = new File("/mnt/sdcard/Sputnik");
        dir.mkdirs();
        // The file name joins the three arguments of serializeTile in order, with dashes.
        File png = new File(dir, "3-5-4.png");
        // Deleting first means a stale file can't satisfy the check.
        png.delete();
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);

        src.serializeTile(3, 5, 4, red);
        Bitmap read = BitmapFactory.decodeFile(png.getPath());
        png.delete();
        assertEquals(Color.RED, read.getPixel(4, 4));

        Bitmap copy = src.copyBitmap(bm);
        assertFalse(bm.isMutable());
        assertTrue(copy.isMutable());
        // The copy comes back as ARGB_8888 even though the source is RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, copy.getConfig());
    }
}
