package com.dorvara.mapview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Test helpers: a MapView as an app makes it, its pixels, and touch events sent to it.
 */
public final class Views {
    /** A MapView laid out at w x h, not attached to a window. */
    public static MapView mapView(int w, int h) {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        return view;
    }

    /** A MapView of w x h on an Activity's screen, laid out by its window. */
    public static MapView onScreen(int w, int h) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView view = new MapView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(w, h));
        idle();
        return view;
    }

    public static Bitmap draw(View view) {
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        return bm;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends one touch event with the given pointers ({x, y} each) to the view. POINTER_DOWN and
     * POINTER_UP act on the last pointer.
     */
    public static void touch(View view, int action, float[]... pts) {
        int n = pts.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pts[i][0];
            coords[i].y = pts[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    public static float[] pt(double x, double y) {
        return new float[]{(float) x, (float) y};
    }

    /** One finger down at (x0, y0), one move to (x1, y1), and up. */
    public static void drag(View view, double x0, double y0, double x1, double y1) {
        touch(view, MotionEvent.ACTION_DOWN, pt(x0, y0));
        touch(view, MotionEvent.ACTION_MOVE, pt(x1, y1));
        touch(view, MotionEvent.ACTION_UP, pt(x1, y1));
    }

    /** Two fingers on a level line through (cx, cy), halfSpans[i] each side of it at step i. */
    public static void pinch(View view, double cx, double cy, double... halfSpans) {
        fingers(view, cx, cy, halfSpans, new double[halfSpans.length]);
    }

    /** Two fingers r each side of (cx, cy), their line turning clockwise by step degrees, n times. */
    public static void turn(View view, double cx, double cy, double r, double step, int n) {
        double[] rs = new double[n + 1], degs = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            rs[i] = r;
            degs[i] = i * step;
        }
        fingers(view, cx, cy, rs, degs);
    }

    private static void fingers(View view, double cx, double cy, double[] r, double[] deg) {
        float[] a = null, b = null;
        for (int i = 0; i < r.length; i++) {
            double dx = r[i] * Math.cos(Math.toRadians(deg[i])), dy = r[i] * Math.sin(Math.toRadians(deg[i]));
            a = pt(cx - dx, cy - dy);
            b = pt(cx + dx, cy + dy);
            if (i == 0) {
                touch(view, MotionEvent.ACTION_DOWN, a);
                touch(view, MotionEvent.ACTION_POINTER_DOWN, a, b);
            } else {
                touch(view, MotionEvent.ACTION_MOVE, a, b);
            }
        }
        touch(view, MotionEvent.ACTION_POINTER_UP, a, b);
        touch(view, MotionEvent.ACTION_UP, a);
    }
}
