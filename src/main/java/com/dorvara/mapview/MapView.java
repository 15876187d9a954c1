/*
 * Makes a RelativeLayout that holds map layers, draws them and turns touch input into map
 * movement. Each added layer is kept in this view's list, handed to a MapController that pans,
 * zooms and rotates it, and registered for callbacks if it implements the callback interfaces.
 * Every touch event goes to three detectors: the scale listener calls zoom, the multitouch wrapper
 * calls rotate, and the gesture listener calls pan on scroll or hands taps and presses to the
 * touch callbacks. Nothing is drawn until notifyReady sets viewReady_, which
 * MapController.notifyReady also reaches.
 */
package com.dorvara.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvara.mapview.layer.ILayer;
import com.dorvara.mapview.layer.ILayerCanvasDrawable;
import com.dorvara.mapview.layer.ILayerDebuggable;
import com.dorvara.mapview.layer.ILayerDrawable;
import com.dorvara.mapview.layer.ILayerViewNotifiable;
import com.dorvara.mapview.pane.IMapViewTouchCallback;
import com.dorvara.mapview.primitive.Pixel;
import com.dorvara.mapview.util.LocalStringUtils;
import com.dorvara.util.network.RequestTool;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.metalev.multitouch.controller.MultiTouchController;

/**
 * The base class derived from View for the map.
 * It is the main Manager for all the different layers
 * and events, and thus should be used on the UI side
 * of the canvas.
 */
public class MapView extends RelativeLayout implements View.OnTouchListener {
    // controller for the map pan, scale, and rotate events
    private MapController map_;
    /**
     * Stays false until notifyReady runs, so onDraw draws nothing before then.
     */
    private Boolean viewReady_ = false;

    // pool of items
    private ArrayList<ILayer> layers_;         /// all layers to be drawn
    private ArrayList<IMapViewCallback> callbacks_;           /// callbacks for notifications
    /**
     * Kept in registration order; each gesture handler stops at the first callback that returns
     * true.
     */
    private ArrayList<IMapViewTouchCallback> touch_;          /// notifier for all touch events
    private ScaleGestureDetector scaleDetect_;                /// detects scaling gestures
    /**
     * Turns the change in the two-finger angle into rotation.
     */
    private MultiTouchWrapper rotDetect_;                     /// detects rotation gestures
    private GestureDetector gestrDetect_;                     /// detects rest of the gestures

    /// Debug overlay state and paints
    private boolean DEBUG;
    /**
     * Used both as the debug text size and as the line step when stacking debug text.
     */
    private int debugTextSize_;
    private Paint debugCircle_;
    private Paint debugPaintFill_;
    private Paint debugPaintStroke_;

    /**
     * Constructor for inflating view from xml
     *
     * @param context what context
     * @param attrs   what attrs
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init request tool
        RequestTool.init(context);

        // all variables
        map_ = new MapController(this);
        touch_ = new ArrayList<IMapViewTouchCallback>();
        callbacks_ = new ArrayList<IMapViewCallback>();
        layers_ = new ArrayList<ILayer>();
        // The listeners are inner classes that read map_ and touch_ only when events arrive, so
        // both must exist before the first touch.
        scaleDetect_ = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestrDetect_ = new GestureDetector(getContext(), new GestureListener());
        rotDetect_ = new MultiTouchWrapper();

        // some additional things for the view
        setOnTouchListener(this);
        // A ViewGroup skips onDraw by default; without this the layers would never be drawn.
        setWillNotDraw(false);
        // Goes through reflection; if setLayerType cannot be found the view keeps its default
        // layer type.
        setHardwareLayerType();

        if(isHardwareAccelerated())
            Log.v("[MAP VIEW]", "Hardware accelerated");

        // init all the debug paints
        DEBUG = false;
        debugTextSize_ = 36;
        debugPaintFill_ = new Paint();
        debugPaintFill_.setStyle(Paint.Style.FILL);
        debugPaintFill_.setTextSize(debugTextSize_);
        debugPaintFill_.setColor(Color.MAGENTA);

        // The thick black stroke is drawn under the magenta fill, which gives the debug text an
        // outline.
        debugPaintStroke_ = new Paint();
        debugPaintStroke_.setStyle(Paint.Style.STROKE);
        debugPaintStroke_.setTextSize(debugTextSize_);
        debugPaintStroke_.setStrokeWidth(4);
        debugPaintStroke_.setColor(Color.BLACK);

        debugCircle_ = new Paint();
        debugCircle_.setStyle(Paint.Style.FILL);
        debugCircle_.setColor(Color.MAGENTA);
    }

    /**
     * Draw all the layers onto the canvas.
     *
     * @param c the canvas
     */
    @Override
    public final void onDraw(Canvas c) {
        // draw only if view is ready
        if (viewReady_) {
            // draw all the layers
            for (int i = 0; i < layers_.size(); i++) {
                // The canvas check comes first, so a layer that implements both interfaces is
                // drawn directly and never gets notifyRedraw.
                if (layers_.get(i) instanceof ILayerCanvasDrawable) {
                    ILayerCanvasDrawable layer = (ILayerCanvasDrawable) layers_.get(i);
                    layer.draw(c);
                } else if (layers_.get(i) instanceof ILayerDrawable) {
                    ILayerDrawable layer = (ILayerDrawable) layers_.get(i);
                    layer.notifyRedraw();
                }
            }

            // draw and debug
            if (DEBUG) {
                // Debug blocks are stacked upward from the bottom edge of the canvas.
                int y = c.getHeight();
                int x = c.getWidth();

                // debug text on top of all other layers
                for (int i = 0; i < layers_.size(); i++) {
                    if (layers_.get(i) instanceof ILayerDebuggable) {
                        ILayerDebuggable layer = (ILayerDebuggable) layers_.get(i);
                        String text = layer.toDebugString();
                        int n = LocalStringUtils.lines(text);

                        // Assuming the token count equals n, the net change to y per block is
                        // -(n*size+2). With n=2 and size 36 at height H: y becomes H-74, the lines
                        // are drawn at H-110 and H-74, y climbs to H-2, then drops to H-76 for the
                        // next block.
                        y -= n * debugTextSize_ + 2;
                        for (String token : text.split("\n")) {
                            c.drawText(token, 0, y - debugTextSize_, debugPaintStroke_);
                            c.drawText(token, 0, y - debugTextSize_, debugPaintFill_);
                            y += debugTextSize_;
                        }
                        y -= n * debugTextSize_ + 2;
                    }
                }

                // focus circle in the center
                c.drawCircle((float) (c.getWidth() / 2.0), (float) (c.getHeight() / 2.0), 3, debugCircle_);
            }
        }
    }

    /**
     * Register for different callbacks
     */
    public final void register(Object call) {
        // There is no duplicate check, so registering the same object twice makes it receive every
        // notification twice.
        if (call instanceof IMapViewCallback)
            callbacks_.add((IMapViewCallback) call);

        if (call instanceof IMapViewTouchCallback)
            touch_.add((IMapViewTouchCallback) call);
    }

    /**
     * Un-register for different callbacks
     */
    public final void unRegister(Object call) {
        // ArrayList.remove drops only the first matching entry.
        if (call instanceof IMapViewCallback)
            callbacks_.remove(call);

        if (call instanceof IMapViewTouchCallback)
            touch_.remove(call);
    }

    /**
     * Add a new map layer
     *
     * @param layer the instance
     * @return the layer
     */
    public final ILayer add(ILayer layer) {
        // map_.add below also sets the controller and sets the view again to the one passed to
        // MapController, which is this view.
        if (layer instanceof ILayerViewNotifiable) {
            ILayerViewNotifiable noty = (ILayerViewNotifiable) layer;
            noty.setView(this);
        }

        map_.add(layer);
        // List order is draw order, so a layer added later is drawn on top of earlier ones.
        layers_.add(layer);
        // A layer that implements IMapViewCallback or IMapViewTouchCallback gets notifications and
        // touches without a separate register call.
        register(layer);
        return layer;
    }

    /**
     * Removes the layer from view
     */
    public final void remove(ILayer layer) {
        if (layer instanceof ILayerViewNotifiable) {
            ILayerViewNotifiable noty = (ILayerViewNotifiable) layer;
            noty.setView(null);
        }

        map_.remove(layer);
        layers_.remove(layer);
        unRegister(layer);
    }

    /**
     * Notify internally for a redraw
     */
    public final void notifyRedraw() {
        // postInvalidate can be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Notify any error
     *
     * @param msg the message
     */
    public final void notifyError(String msg) {
        for (IMapViewCallback call : callbacks_)
            call.onNotifyError(msg);
    }

    /**
     * Notify on ready
     */
    public final void notifyReady() {
        // The flag is set before the invalidate, so the draw pass it queues sees the view as
        // ready.
        viewReady_ = true;
        postInvalidate();
        for (IMapViewCallback call : callbacks_)
            call.onNotifyReady();
    }

    /**
     * Event on touch
     */
    public boolean onTouch(View v, MotionEvent me) {
        // Every event goes to all three detectors. Returning true keeps the rest of the gesture
        // coming to this listener.
        scaleDetect_.onTouchEvent(me);
        rotDetect_.onTouchEvent(me);
        gestrDetect_.onTouchEvent(me);
        return true;
    }

    /**
     * Multitouch wrapper for touching event
     */
    private class MultiTouchWrapper implements MultiTouchController.MultiTouchObjectCanvas {
        /**
         * Measured against System.nanoTime differences, so 100,000,000 ns means 0.1 s between
         * events.
         */
        private double THRES = 100000000;
        /**
         * Per-event angle change in degrees; larger jumps are treated as noise.
         */
        private double JITTER_THRES = 5;

        private double prevDeg_ = 0.0;
        private long prevTouch_ = 0;
        private MultiTouchController.PointInfo touchInfo_ = new MultiTouchController.PointInfo();
        private MultiTouchController<Object> toucher_ = new MultiTouchController<Object>(this);

        public MultiTouchWrapper() {
        }

        /**
         * The whole view is one draggable object, so the controller always tracks the touch.
         */
        public Object getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
            return this;
        }

        /**
         * Left unfilled, so the controller starts from the PositionAndScale defaults.
         */
        public void getPositionAndScale(Object obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
            // turned off
        }

        public void selectObject(Object obj, MultiTouchController.PointInfo touchPoint) {
            touchPointChanged(touchPoint);
        }

        public boolean setPositionAndScale(Object obj, MultiTouchController.PositionAndScale newObjPosAndScale, MultiTouchController.PointInfo touchPoint) {
            touchPointChanged(touchPoint);
            return true;
        }

        /**
         * Copies the point data so onTouchEvent can read the latest state after toucher_ processes
         * an event.
         */
        private void touchPointChanged(MultiTouchController.PointInfo touchPoint) {
            touchInfo_.set(touchPoint);
            invalidate();
        }

        /**
         * Event on touch
         */
        public boolean onTouchEvent(MotionEvent e) {
            toucher_.onTouchEvent(e);
            int touch = touchInfo_.getNumTouchPoints();

            // Rotation only happens with exactly two touch points.
            if (touch == 2 && touchInfo_.isMultiTouch()) {
                long cur = System.nanoTime();
                double curDeg = touchInfo_.getMultiTouchAngle();
                // Converts radians to degrees. For example, an angle going from 0.10 to 0.12 rad
                // gives about 1.15 degrees.
                double deg = (curDeg - prevDeg_) * 180 / Math.PI;

                // After a pause longer than 0.1 s, or after a jump of 5 degrees or more, the event
                // only sets a new baseline and does not rotate.
                if (cur - prevTouch_ < THRES && Math.abs(deg) < JITTER_THRES) {
                    float[] x = touchInfo_.getXs();
                    float[] y = touchInfo_.getYs();
                    // The rotation focus is the midpoint of the two fingers, in view pixels.
                    Pixel.Double focus = new Pixel.Double((x[0] + x[1]) / 2.0f, (y[0] + y[1]) / 2.0f);
                    // Passes the negated delta; the controller rotates each layer and its stored
                    // position around the focus.
                    map_.rotate(-deg, focus);
                    postInvalidate();
                }

                // The baseline is updated even when no rotation was applied, so the next delta is
                // measured from this event.
                prevTouch_ = cur;
                prevDeg_ = curDeg;
                return true;
            }

            return false;
        }

    }

    /**
     * This class extends the android scale gesture
     * listener
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private static final double ZOOM_MIN = 0.5;
        private static final double ZOOM_MAX = 2.0;

        /**
         * Returning true accepts the gesture so onScale events follow.
         */
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            double fx = detector.getFocusX();
            double fy = detector.getFocusY();
            double s = detector.getScaleFactor();
            // Clamps the per-event factor to [0.5, 2], so s=2.6 becomes 2.0. Because the factor is
            // relative to the previous event, the total scale itself has no limit.
            double zoom = Math.min(ZOOM_MAX, Math.max(ZOOM_MIN, s));
            Pixel.Double zoomCenter = new Pixel.Double(fx, fy);
            // The boolean result is ignored; if a layer refuses, the controller rolls back and the
            // view still invalidates.
            map_.zoom(zoom, zoomCenter);
            postInvalidate();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    /**
     * This class extends the android gesture
     * listener
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Caps each scroll step to 500 pixels in either direction on each axis.
         */
        private static final double FLING_MAX = 500;
        private static final double FLING_MIN = -500;

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Pixel.Double pos = new Pixel.Double(e.getX(), e.getY());
            // The tap position is in view pixels, not global map coordinates.
            for (IMapViewTouchCallback call : touch_)
                if (call.onDoubleTap(pos))
                    break;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Pixel.Double pos = new Pixel.Double(e.getX(), e.getY());
            for (IMapViewTouchCallback call : touch_)
                if (call.onSingleTapUp(pos))
                    break;
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Pixel.Double pos = new Pixel.Double(e.getX(), e.getY());
            for (IMapViewTouchCallback call : touch_)
                if (call.onLongPress(pos))
                    break;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Pixel.Double pos = new Pixel.Double(e.getX(), e.getY());
            for (IMapViewTouchCallback call : touch_)
                if (call.onShowPress(pos))
                    break;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports the distance as old minus new position, so it is negated
            // here. A finger moving right by 30 gives distanceX=-30, so x=30; a value of 700 is
            // clamped to 500.
            double x = Math.min(FLING_MAX, Math.max(-distanceX, FLING_MIN));
            double y = Math.min(FLING_MAX, Math.max(-distanceY, FLING_MIN));
            // The result is ignored; on refusal the controller has already undone the pan on
            // earlier layers.
            map_.pan(x, y);
            postInvalidate();
            return true;
        }
    }

    /**
     * Set hardware layer type through reflection
     */
    private void setHardwareLayerType() {
        Method setLayerTypeMethod;

        try {
            // Looking the method up by reflection lets the code run on platform levels where
            // setLayerType is not available.
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            return;
        }

        try {
            // The constant is static, so the View instance passed to getInt is ignored by
            // reflection.
            final int LAYER_TYPE_HARDWARE = View.class.getField("LAYER_TYPE_HARDWARE").getInt(new View(getContext()));
            setLayerTypeMethod.invoke(this, LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {
            // Any failure is only logged, and the view keeps its current layer type.
            Log.w("[MAP VIEW]", "Unexpected failure calling setLayerType", e);
        }
    }

    /**
     * Set software layer type through reflection
     */
    private void setSoftwareLayerType() {
        Method setLayerTypeMethod;

        try {
            setLayerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
        } catch (NoSuchMethodException e) {
            return;
        }

        try {
            // Same lookup as the hardware case, but for the software constant.
            final int LAYER_TYPE_SOFTWARE = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(new View(getContext()));
            setLayerTypeMethod.invoke(this, LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            Log.w("[MAP VIEW]", "Unexpected failure calling setLayerType", e);
        }
    }

    /**
     * Requests no redraw, so the overlay appears or disappears on the next draw.
     */
    public void toggleDebuggable() {
        DEBUG = !DEBUG;
    }

}
