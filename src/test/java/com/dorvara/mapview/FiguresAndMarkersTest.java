/*
 * Checks figures and bubble markers on a MapView that sits in an Activity's window. The first test
 * samples one pixel inside each figure, drags the map and samples again at the shifted spots, and
 * checks that adding or removing a figure invalidates the view. The second test checks that a
 * marker keeps its bottom centre on its point through pans and through hiding its bubble, that a
 * tap on it reaches the marker and not the overlay's callbacks, that two markers can share a
 * point, and that removing a marker detaches it.
 */
package com.dorvara.mapview;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.dorvara.mapview.Views.pt;
import static com.dorvara.mapview.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvara.mapview.layer.PrimitivesLayer;
import com.dorvara.mapview.pane.BubbleMarker;
import com.dorvara.mapview.primitive.Circle;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.ImageBitmap;
import com.dorvara.mapview.primitive.Line;
import com.dorvara.mapview.primitive.Oval;
import com.dorvara.mapview.primitive.Pixel;
import com.dorvara.mapview.primitive.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FiguresAndMarkersTest {
    static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        // Width 6 makes the one-pixel-high line at y 20 cover the sampled pixel.
        p.setStrokeWidth(6);
        return p;
    }

    /**
     * Values are read as x, y pairs; an odd count makes xy[i + 1] run past the end and throw.
     */
    static ArrayList<IPoint> points(double... xy) {
        ArrayList<IPoint> pts = new ArrayList<IPoint>();
        for (int i = 0; i < xy.length; i += 2)
            pts.add(new Pixel.Double(xy[i], xy[i + 1]));
        return pts;
    }

    @Test
    public void figuresDrawAtTheirPointsFollowPansAndRedrawOnChange() {
        // Because the view is in a window, its shadow records whether invalidate was called.
        MapView view = Views.onScreen(256, 256);
        PrimitivesLayer figures = (PrimitivesLayer) view.add(new PrimitivesLayer());
        view.notifyReady();
        Views.idle();
        // Clearing the flag means the next assertion sees only the invalidation caused by adding
        // the circle.
        shadowOf(view).clearWasInvalidated();

        Circle circle = new Circle(new Pixel.Double(40, 40), 10, paint(Color.RED));
        figures.add(circle);
        Views.idle();
        assertTrue(shadowOf(view).wasInvalidated());

        figures.add(new Line(points(100, 20, 180, 20), paint(Color.GREEN)));
        figures.add(new Oval(new Pixel.Double(20, 100), new Pixel.Double(80, 140), paint(Color.BLUE)));
        figures.add(new Polygon(points(120, 100, 180, 100, 180, 160, 120, 160), paint(Color.YELLOW)));
        Bitmap pic = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.CYAN);
        figures.add(new ImageBitmap(new Pixel.Double(60, 200), pic, null));

        // Each row is x, y and the expected colour: a pixel inside the circle, the line's
        // midpoint, the oval's box centre, the square's inside, and the image's position.
        int[][] expected = {{40, 40, Color.RED}, {140, 20, Color.GREEN}, {50, 120, Color.BLUE},
                {150, 130, Color.YELLOW}, {60, 200, Color.CYAN}};
        Bitmap bm = Views.draw(view);
        for (int[] e : expected)
            assertEquals(e[2], bm.getPixel(e[0], e[1]));

        // The drag goes from (10, 240) to (40, 260), a shift of (+30, +20), so every sample moves
        // by that amount.
        Views.drag(view, 10, 240, 40, 260);
        bm = Views.draw(view);
        for (int[] e : expected)
            assertEquals(e[2], bm.getPixel(e[0] + 30, e[1] + 20));

        Views.idle();
        shadowOf(view).clearWasInvalidated();
        figures.remove(circle);
        Views.idle();
        assertTrue(shadowOf(view).wasInvalidated());
        // The circle's centre was at (40, 40), so after the pan it is at (70, 60). That pixel is
        // now clear.
        assertEquals(0, Views.draw(view).getPixel(70, 60));
    }

    /**
     * Reuses the listening overlay so the test can check that a tap on a marker never reaches the
     * overlay's callbacks.
     */
    static class Pins extends GesturesTest.ListeningOverlay {
    }

    static class Pin extends BubbleMarker {
        /**
         * Counts the taps the marker itself receives.
         */
        int taps;

        Pin(Context context) {
            super(context);
        }

        @Override
        public void onSingleTapUp() {
            taps++;
        }
    }

    /**
     * A FrameLayout of fixed w x h, optionally wrapping one child. It stands in for the bubble and
     * marker views.
     */
    static FrameLayout box(Context context, int w, int h, View inner) {
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(new ViewGroup.LayoutParams(w, h));
        if (inner != null)
            box.addView(inner);
        return box;
    }

    /** The marker's bottom centre, where it touches its point. */
    static void assertAnchor(double x, double y, BubbleMarker pin) {
        // A 0.5 px tolerance absorbs rounding of view positions to whole pixels.
        assertEquals(x, pin.getX() + pin.getWidth() / 2.0, 0.5);
        assertEquals(y, pin.getY() + pin.getHeight(), 0.5);
    }

    @Test
    public void bubbleMarkersSitOnTheirPointsFollowPansAndHearTaps() {
        MapView view = Views.onScreen(256, 256);
        Pins pins = (Pins) view.add(new Pins());
        view.notifyReady();
        Context context = view.getContext();
        TextView text = new TextView(context);
        text.setText("Here");
        FrameLayout bubble = box(context, 60, 40, text);
        Pin pin = new Pin(context);
        pin.setBubbleView(bubble).setMarkerView(box(context, 20, 30, null));
        pin.setGlobalPos(new Pixel.Double(120, 150));
        pins.add(pin);
        Views.idle();
        // The 40 px bubble stacks on the 30 px marker view, giving 70.
        assertEquals(70, pin.getHeight());
        assertAnchor(120, 150, pin);

        // This drag shifts by (-50, +20), which moves the anchor from (120, 150) to (70, 170).
        Views.drag(view, 60, 240, 10, 260);
        Views.draw(view);
        assertAnchor(70, 170, pin);

        pin.hideBubble();
        assertEquals(View.GONE, bubble.getVisibility());
        Views.idle();
        Views.draw(view);
        // With the bubble GONE, only the 30 px marker view counts, yet the anchor stays put.
        assertEquals(30, pin.getHeight());
        assertAnchor(70, 170, pin);
        pin.showBubble();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertFalse(pin.isHidden());

        // A tap on the marker goes to the marker, not to the map's callbacks.
        touch(view, ACTION_DOWN, pt(70, 160));
        // (70, 160) lies inside the 20 x 30 marker box, whose corners are (60, 140) and (80, 170).
        touch(view, ACTION_UP, pt(70, 160));
        assertEquals(1, pin.taps);
        assertEquals(Arrays.asList(), pins.ears.heard);

        // A second marker on the same point is kept as well, and follows the map with the first.
        BubbleMarker twin = pins.add(new BubbleMarker(context).setMarkerView(box(context, 20, 30, null))
                .setGlobalPos(new Pixel.Double(120, 150)));
        // Idling lets the twin be laid out before the drag moves it.
        Views.idle();
        // A second (-50, +20) shift takes both anchors from (70, 170) to (20, 190).
        Views.drag(view, 60, 240, 10, 260);
        Views.draw(view);
        assertAnchor(20, 190, pin);
        assertAnchor(20, 190, twin);

        pin.removeBubbleMarker();
        assertNull(pin.getParent());
    }
}
