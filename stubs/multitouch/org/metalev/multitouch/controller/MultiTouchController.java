/*
 * Stand-in for the outside multitouch controller library, which no package registry serves. It
 * has only the members that MapView calls: it reads the pointers of each MotionEvent and hands
 * them to its MultiTouchObjectCanvas.
 */
package org.metalev.multitouch.controller;

import android.view.MotionEvent;

public class MultiTouchController<T> {
    private MultiTouchObjectCanvas<T> canvas_;
    private PointInfo points_ = new PointInfo();
    private PositionAndScale posAndScale_ = new PositionAndScale();
    private T selected_;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        canvas_ = objectCanvas;
    }

    /**
     * The first pointer down selects the object under it, every later move or pointer change
     * passes the current points on, and the last pointer up selects null.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // A pointer that goes up is still in its event, so it is left out here.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        points_.set(event, up ? -2 : lifted);

        if (action == MotionEvent.ACTION_DOWN) {
            selected_ = canvas_.getDraggableObjectAtPoint(points_);
            if (selected_ != null) {
                canvas_.selectObject(selected_, points_);
            }
        } else if (up) {
            if (selected_ != null) {
                selected_ = null;
                canvas_.selectObject(null, points_);
            }
        } else if (selected_ != null) {
            canvas_.setPositionAndScale(selected_, posAndScale_, points_);
        }
        return selected_ != null;
    }

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        void selectObject(T obj, PointInfo touchPoint);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
    }

    public static class PositionAndScale {
    }

    public static class PointInfo {
        private int numPoints_;
        private float[] xs_ = new float[0];
        private float[] ys_ = new float[0];

        /**
         * Takes the event's pointers but the one at index skip; -2 takes none.
         */
        void set(MotionEvent event, int skip) {
            int n = skip == -2 ? 0 : event.getPointerCount();
            xs_ = new float[n];
            ys_ = new float[n];
            numPoints_ = 0;
            for (int i = 0; i < n; i++) {
                if (i != skip) {
                    xs_[numPoints_] = event.getX(i);
                    ys_[numPoints_] = event.getY(i);
                    numPoints_++;
                }
            }
        }

        public void set(PointInfo other) {
            numPoints_ = other.numPoints_;
            xs_ = other.xs_.clone();
            ys_ = other.ys_.clone();
        }

        public int getNumTouchPoints() {
            return numPoints_;
        }

        public boolean isMultiTouch() {
            return numPoints_ > 1;
        }

        /**
         * Radians: the angle of the line from the first pointer to the second.
         */
        public float getMultiTouchAngle() {
            return isMultiTouch() ? (float) Math.atan2(ys_[1] - ys_[0], xs_[1] - xs_[0]) : 0;
        }

        public float[] getXs() {
            return xs_;
        }

        public float[] getYs() {
            return ys_;
        }
    }
}
