/*
 * Checks MapView drawing and layer handling on views laid out off-window. It covers where MDPI
 * debug tiles land and that nothing draws before notifyReady. It checks that ready and error
 * notices reach registered callbacks until they unregister, and that setPos and setZoom move one
 * layer while the align variants keep a figure on the same tile point. It also checks that the
 * debug overlay adds one text line per layer plus a centre dot, and that a removed layer stops
 * drawing, moving and hearing touches.
 */
package com.dorvara.mapview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dorvara.mapview.GesturesTest.assertPoint;
import static com.dorvara.mapview.Views.pt;
import static com.dorvara.mapview.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorvara.mapview.layer.PrimitivesLayer;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.TileLayerOptions;
import com.dorvara.mapview.layer.tile.DebugTileSource;
import com.dorvara.mapview.primitive.Circle;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * The MDPI preset with 256 px debug tiles, placed at the origin through the shared helper.
     */
    static TileLayer debugTiles(MapView view) {
        return GesturesTest.debugTiles(view, new TileLayerOptions.DefaultMDPI(), new DebugTileSource(256));
    }

    @Test
    public void showsDebugTilesWherePositionPutsThem() {
        MapView view = Views.mapView(512, 512);
        debugTiles(view);
        // lat/lon 0,0 is projected (0.5, 0.5): the canvas origin sits at the centre of tile 0:0,
        // which zoom 0 and scale 1.8 draw 460.8 px wide.
        view.notifyReady();
        // Tile 0:0 spans -230.4 to 230.4 px around the origin. x 100 is inside it, x 235 is 4.6 px
        // into tile 1:0 at its border, x 300 is 69.6 px in, and (400, 400) is 169.6 px into tile
        // 1:1 both ways.
        Bitmap bm = Views.draw(view);

        assertEquals(Color.BLUE, bm.getPixel(100, 100));   // tile 0:0, inner square
        assertEquals(Color.BLUE, bm.getPixel(235, 100));   // tile 1:0, outer border
        assertEquals(Color.GREEN, bm.getPixel(300, 150));  // tile 1:0, inner square
        assertEquals(Color.RED, bm.getPixel(400, 400));    // tile 1:1, inner square
    }

    /**
     * Records each notice in the order it arrives.
     */
    static class Notices implements IMapViewCallback {
        List<String> heard = new ArrayList<String>();

        public void onNotifyReady() {
            heard.add("ready");
        }

        public void onNotifyError(String msg) {
            heard.add("error " + msg);
        }
    }

    @Test
    public void readyAndErrorReachCallbacksAndNothingDrawsBeforeReady() {
        MapView view = Views.mapView(64, 64);
        debugTiles(view);
        Notices notices = new Notices();
        view.register(notices);

        // Before notifyReady the sampled pixel stays fully clear.
        assertEquals(0, Views.draw(view).getPixel(10, 10));
        // The error is sent before ready, and the callback hears both, in that order.
        view.notifyError("no tiles");
        view.notifyReady();
        assertEquals(Arrays.asList("error no tiles", "ready"), notices.heard);
        assertNotEquals(0, Views.draw(view).getPixel(10, 10));

        // After unRegister, the two later notices add nothing, so the count stays at 2.
        view.unRegister(notices);
        view.notifyError("again");
        view.notifyReady();
        assertEquals(2, notices.heard.size());
    }

    @Test
    public void moveAndZoomByCodeEndWhereAskedAndCarryTheOtherLayers() {
        MapView view = Views.mapView(512, 512);
        TileLayer tiles = debugTiles(view);
        PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());

        // setPos and setZoom move only their own layer.
        tiles.setPos(new Pixel.Double(10, 20));
        // setZoom answers true when it takes the level.
        assertTrue(tiles.setZoom(4));
        assertPoint(10, 20, tiles.pos());
        assertEquals(4, tiles.zoom());
        // The figures layer was not touched by these calls, so its mapping is still the identity.
        assertPoint(0, 0, figures.toCanvas(new Pixel.Double(0, 0)));

        // The aligned calls go through the map, so a figure point keeps its place on the tiles.
        Pixel.Double fig = new Pixel.Double(100, 100);
        // The tile-layer point under the figure point, which each aligned call must keep under it.
        IPoint onTiles = tiles.toLayer(figures.toCanvas(fig));
        // Unlike setPos, this call carries the figures layer along.
        tiles.setPosAlign(new Pixel.Double(30, 40));
        assertPoint(30, 40, tiles.pos());
        assertPoint(figures.toCanvas(fig).x(), figures.toCanvas(fig).y(), tiles.toCanvas(onTiles));

        IPoint centre = tiles.toLayer(new Pixel.Double(256, 256));
        // The levels go up, down, then up, checking that aligned zooms keep the view centre fixed
        // both ways.
        int[] levels = {7, 2, 5};
        for (int level : levels) {
            assertTrue(tiles.setZoomAlign(level));
            assertEquals(level, tiles.zoom());
            assertPoint(256, 256, tiles.toCanvas(centre));
            assertPoint(figures.toCanvas(fig).x(), figures.toCanvas(fig).y(), tiles.toCanvas(onTiles));
        }
        // When setZoomAlign rejects a level it returns false and leaves the zoom at 5.
        assertFalse(tiles.setZoomAlign(19));
        assertEquals(5, tiles.zoom());
    }

    /**
     * Counts exact magenta pixels across the full width for rows top up to bottom - 1.
     */
    static int magentaIn(Bitmap bm, int top, int bottom) {
        int n = 0;
        for (int y = top; y < bottom; y++)
            for (int x = 0; x < bm.getWidth(); x++)
                if (bm.getPixel(x, y) == Color.MAGENTA)
                    n++;
        return n;
    }

    @Test
    public void debugOverlayDrawsEachDebuggableLayersTextAndTheCentreDot() {
        MapView view = Views.mapView(512, 512);
        debugTiles(view);
        // Two debuggable layers give two lines of debug text.
        debugTiles(view);
        view.notifyReady();
        // The first toggle turns the debug overlay on; the second turns it off again.
        view.toggleDebuggable();
        Bitmap bm = Views.draw(view);

        // The centre dot sits at the view centre, (256, 256).
        assertEquals(Color.MAGENTA, bm.getPixel(256, 256));
        // One line of text a layer, from the bottom up: baselines 74 and 114 px above the edge.
        assertTrue(magentaIn(bm, 512 - 100, 512 - 66) > 100);
        // The band for the second line ends 106 px above the bottom and starts 140 px above it.
        assertTrue(magentaIn(bm, 512 - 140, 512 - 106) > 100);

        view.toggleDebuggable();
        bm = Views.draw(view);
        assertEquals(0, magentaIn(bm, 0, 512));
    }

    @Test
    public void removedLayerNoLongerDrawsMovesOrHears() {
        MapView view = Views.mapView(256, 256);
        PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());
        Paint red = new Paint();
        red.setColor(Color.RED);
        figures.add(new Circle(new Pixel.Double(100, 100), 20, red));
        // The overlay is also a layer, so remove detaches it the same way as the figures.
        GesturesTest.ListeningOverlay overlay = (GesturesTest.ListeningOverlay) view.add(new GesturesTest.ListeningOverlay());
        view.notifyReady();
        assertEquals(Color.RED, Views.draw(view).getPixel(100, 100));

        view.remove(figures);
        view.remove(overlay);
        assertEquals(0, Views.draw(view).getPixel(100, 100));
        // Had the figures layer been attached, this drag would have shifted it by +50 px on x.
        Views.drag(view, 100, 100, 150, 100);
        touch(view, ACTION_DOWN, pt(50, 50));
        touch(view, ACTION_UP, pt(50, 50));
        // The point still maps to itself, so the removed layer did not follow the drag.
        assertPoint(100, 100, figures.toCanvas(new Pixel.Double(100, 100)));
        // Neither the drag nor the tap reached the removed overlay.
        assertTrue(overlay.ears.heard.isEmpty());
    }
}
