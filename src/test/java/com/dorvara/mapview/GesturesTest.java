/*
 * Drives a MapView with the synthetic drag, pinch and two-finger turn from Views. It checks that
 * tile and figure layers move as one, and that a drag makes the tile layer ask its source for
 * tiles just beyond the view, even after the map is turned. It checks that a pinch which doubles
 * the finger span raises the level by one on every density preset and keeps its centre fixed. It
 * also checks the order in which touch callbacks hear gestures, and that a true answer keeps later
 * callbacks from hearing.
 */
package com.dorvara.mapview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dorvara.mapview.Views.pt;
import static com.dorvara.mapview.Views.touch;
import static org.junit.Assert.assertEquals;

import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.layer.PrimitivesLayer;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.TileLayerOptions;
import com.dorvara.mapview.layer.tile.BitmapTile;
import com.dorvara.mapview.layer.tile.DebugTileSource;
import com.dorvara.mapview.layer.tile.ITile;
import com.dorvara.mapview.layer.tile.ITileSource;
import com.dorvara.mapview.layer.tile.SrcOptions;
import com.dorvara.mapview.pane.BubbleMarkerOverlay;
import com.dorvara.mapview.pane.IMapViewTouchCallback;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GesturesTest {
    /**
     * A tolerance of 1e-4 px is used for every point check.
     */
    static void assertPoint(double x, double y, IPoint p) {
        // Touch coordinates are floats.
        assertEquals(x, p.x(), 1e-4);
        assertEquals(y, p.y(), 1e-4);
    }

    /**
     * A tile layer in EPSG_3857 placed at (0, 0); MapViewTest reuses it with the MDPI preset.
     */
    static TileLayer debugTiles(MapView view, TileLayerOptions opts, ITileSource src) {
        TileLayer layer = (TileLayer) view.add(new TileLayer(opts, src, new EPSG_3857()));
        layer.setPos(new Pixel.Double(0, 0));
        return layer;
    }

    /** Hands out debug tiles and notes every tile it is asked for. */
    static class NotingSource extends DebugTileSource {
        /**
         * A TreeSet makes the comparison independent of request order and folds repeated requests
         * into one.
         */
        TreeSet<String> asked = new TreeSet<String>();

        NotingSource() {
            super(256);
        }

        @Override
        public BitmapTile getTile(long x, long y, long z, SrcOptions o) {
            asked.add(ITile.getHash(x, y, z));
            return super.getTile(x, y, z, o);
        }
    }

    @Test
    public void dragMovesEveryLayerWithTheFingerAndPredictsTiles() {
        MapView view = Views.mapView(512, 512);
        NotingSource src = new NotingSource();
        TileLayer tiles = debugTiles(view, new TileLayerOptions.DefaultMDPI(), src);
        tiles.setZoom(3);
        PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());
        // This is the tile-layer point under the finger at the start of the drag.
        IPoint underFinger = tiles.toLayer(new Pixel.Double(400, 300));

        Views.drag(view, 400, 300, 100, 300);

        // The finger moved -300 px, so the point it held lands at (100, 300), and the figures
        // layer shifts by the same amount.
        assertPoint(100, 300, tiles.toCanvas(underFinger));
        assertPoint(100, 300, figures.toCanvas(new Pixel.Double(400, 300)));
        // Tile columns 4..5 show now; one more step of -300 px brings column 6 into view.
        assertEquals(new TreeSet<String>(Arrays.asList("6-4-3", "6-5-3")), src.asked);

        // Turned a quarter clockwise, the same drag shows rows 3..4 of columns 4..5, and one more
        // step brings row 2 into view, not another column.
        Views.turn(view, 256, 256, 100, 3, 30);
        // Clearing the record means the next assertion sees only the tiles the second drag asks
        // for.
        src.asked.clear();
        Views.drag(view, 400, 300, 100, 300);
        assertEquals(new TreeSet<String>(Arrays.asList("4-2-3", "5-2-3")), src.asked);
    }

    @Test
    public void pinchZoomsAroundItsCentreAndChangesLevelOnEveryPreset() {
        // Every density preset the layer options offer here is tried.
        TileLayerOptions[] presets = {new TileLayerOptions.DefaultLDPI(),
                new TileLayerOptions.DefaultMDPI(), new TileLayerOptions.DefaultHDPI(),
                new TileLayerOptions.DefaultXHDPI(), new TileLayerOptions.DefaultXXHDPI(),
                new TileLayerOptions.DefaultXXXHDPI()};
        for (TileLayerOptions opts : presets) {
            // A fresh view and layer for each preset keeps one pass's zoom from leaking into the
            // next.
            MapView view = Views.mapView(512, 512);
            TileLayer tiles = debugTiles(view, opts, new DebugTileSource(256));
            PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());
            // The layer point at the pinch centre, which the pinch must leave under (256, 256).
            IPoint centre = tiles.toLayer(new Pixel.Double(256, 256));

            // The fingers spread from 200 px apart to 480: the scale starts at 240 and doubles.
            Views.pinch(view, 256, 256, 100, 120, 240);

            // The preset's class name is the failure message, so a failing assertion names the
            // preset.
            String name = opts.getClass().getSimpleName();
            assertEquals(name, 1, tiles.zoom());
            IPoint after = tiles.toLayer(new Pixel.Double(256, 256));
            assertEquals(name, centre.x(), after.x(), 1e-9);
            assertEquals(name, centre.y(), after.y(), 1e-9);
            // Scaling by 2 around (256, 256) takes a point 100 px right of the centre to 200 px
            // right, that is x = 456.
            assertPoint(456, 256, figures.toCanvas(new Pixel.Double(356, 256)));
        }
    }

    @Test
    public void twoFingerTurnRotatesLayersAroundTheMidpoint() {
        MapView view = Views.mapView(512, 512);
        TileLayer tiles = debugTiles(view, new TileLayerOptions.DefaultMDPI(), new DebugTileSource(256));
        PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());
        // The layer point under the fingers' midpoint, which the turn must leave in place.
        IPoint atMid = tiles.toLayer(new Pixel.Double(300, 200));

        // The line between the fingers turns 3 degrees a step, clockwise on screen, to 30.
        Views.turn(view, 300, 200, 100, 3, 10);

        // The midpoint is the pivot, so its point stays at (300, 200).
        assertPoint(300, 200, tiles.toCanvas(atMid));
        // Ten steps of 3 degrees give 30. Since screen y grows downward, the point 100 px right of
        // the pivot ends at (386.6, 250), below and left of where it started.
        double a = Math.toRadians(30);
        assertPoint(300 + 100 * Math.cos(a), 200 + 100 * Math.sin(a),
                figures.toCanvas(new Pixel.Double(400, 200)));
    }

    /** Notes what it hears; answers true to the calls named in stopAt. */
    static class Listener implements IMapViewTouchCallback {
        /**
         * Entries read "what x,y", with the coordinates cut to whole pixels by the int casts.
         */
        List<String> heard = new ArrayList<String>();
        List<String> stopAt;

        Listener(String... stopAt) {
            this.stopAt = Arrays.asList(stopAt);
        }

        /**
         * Records the call, then answers true only for the names given to the constructor.
         */
        boolean hear(String what, Pixel.Double pos) {
            heard.add(what + " " + (int) pos.x() + "," + (int) pos.y());
            return stopAt.contains(what);
        }

        public boolean onSingleTapUp(Pixel.Double pos) { return hear("tap", pos); }

        public boolean onLongPress(Pixel.Double pos) { return hear("long", pos); }

        public boolean onShowPress(Pixel.Double pos) { return hear("show", pos); }

        public boolean onDoubleTap(Pixel.Double pos) { return hear("double", pos); }
    }

    static class ListeningOverlay extends BubbleMarkerOverlay {
        /**
         * Answers true only to a double tap, which is what ends the chain in the last test.
         */
        Listener ears = new Listener("double");

        public boolean onSingleTapUp(Pixel.Double pos) { return ears.onSingleTapUp(pos); }

        public boolean onLongPress(Pixel.Double pos) { return ears.onLongPress(pos); }

        public boolean onShowPress(Pixel.Double pos) { return ears.onShowPress(pos); }

        public boolean onDoubleTap(Pixel.Double pos) { return ears.onDoubleTap(pos); }
    }

    @Test
    public void touchCallbacksHearEveryGestureUntilOneAnswersTrue() {
        MapView view = Views.mapView(512, 512);
        // The overlay is added as a layer while the other listener is registered on the view, and
        // the overlay is asked first.
        ListeningOverlay overlay = (ListeningOverlay) view.add(new ListeningOverlay());
        Listener later = new Listener();
        view.register(later);

        // A press held 150 ms and released is heard as show, then tap.
        touch(view, ACTION_DOWN, pt(10, 20));
        Views.idleFor(150);
        touch(view, ACTION_UP, pt(10, 20));
        Views.idleFor(1000);

        // A press held 1000 ms is heard as show, then long, and its release adds no tap.
        touch(view, ACTION_DOWN, pt(30, 40));
        Views.idleFor(1000);
        touch(view, ACTION_UP, pt(30, 40));
        Views.idleFor(1000);

        // Two quick taps 100 ms apart are heard as one tap, then a double, with no show for
        // either.
        touch(view, ACTION_DOWN, pt(50, 60));
        touch(view, ACTION_UP, pt(50, 60));
        Views.idleFor(100);
        touch(view, ACTION_DOWN, pt(50, 60));
        touch(view, ACTION_UP, pt(50, 60));

        assertEquals(Arrays.asList("show 10,20", "tap 10,20", "show 30,40", "long 30,40",
                "tap 50,60", "double 50,60"), overlay.ears.heard);
        // The overlay answered true to the double tap, so the later callback did not hear it.
        assertEquals(Arrays.asList("show 10,20", "tap 10,20", "show 30,40", "long 30,40",
                "tap 50,60"), later.heard);
    }
}
