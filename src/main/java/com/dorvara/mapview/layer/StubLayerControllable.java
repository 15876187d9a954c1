/*
 * Holds a layer's view state: pos_ in the crs's projected plane, scale_ and rotation deg_. It uses
 * that state to convert lat-lon to canvas and back. toCanvas_ projects through crs_, subtracts
 * pos_, rotates by -deg_ and scales. toLayer_ runs the same steps backwards. Subclasses must set
 * crs_, and pan and the conversions need pos_ to be non-null. The Alignable subclass requests
 * moves through a MapController instead of writing pos_ itself.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.MapController;
import com.dorvara.mapview.MapView;
import com.dorvara.mapview.gcs.crs.ICrs;
import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Base layer which can be controlled - panned, zoomed. quite heavy because it supports rotation so
 * performs matrix operations to save the coordinate state at the layer frame.
 */
public class StubLayerControllable implements ILayerControllable {
    @Override
    public boolean pan(double x, double y) {
        // The canvas delta is rotated by deg_ into the projected frame, then divided by scale_. At
        // deg_ 0 and scale_ 2, pan(10, 0) lowers pos_.x by 5.
        IPoint p = transform(deg_, new Pixel.Double(x, y));
        pos_.set(pos_.x() - p.x() / scale_, pos_.y() - p.y() / scale_);
        return true;
    }

    @Override
    public boolean zoom(double scale) {
        // Scales multiply, so zoom(2) followed by zoom(0.5) restores the old scale. A zero
        // argument makes scale_ 0, and toLayer_ divides by scale_.
        scale_ *= scale;
        return true;
    }

    @Override
    public void rotate(double angle) {
        deg_ += angle;
        // Keeps deg_ within [-360, 360]. For example, 350 + 30 = 380 becomes 20.
        while (deg_ > 360) {
            deg_ -= 360;
        }
        while (deg_ < -360) {
            deg_ += 360;
        }
    }

    /**
     * Sets position in lat-lon coordinates
     */
    @Override
    public boolean setPos(IPoint pos) {
        // The cast requires pos to be a Pixel.Double. pos_ is created on the first call and
        // updated in place after that.
        IPoint npos = crs_.fromLatLon((Pixel.Double) pos);
        if (pos_ == null) {
            pos_ = new Pixel.Double(npos.x(), npos.y());
        } else {
            pos_.set(npos.x(), npos.y());
        }
        return true;
    }

    @Override
    public void setBounds(Bounds bounds) {
    }

    // Converts lat-lon into canvas
    @Override
    public IPoint toCanvas(IPoint pt) {
        return toCanvas_(scale_, pt);
    }

    /**
     * s is the full pixel scale; discrete-zoom subclasses pass scale_ times their level's pixel
     * size. At deg_ 0 and s 2, a point projecting 3 units right of pos_ lands at canvas x 6.
     */
    protected IPoint toCanvas_(double s, IPoint pt) {
        Pixel.Double point = crs_.fromLatLon((Pixel.Double) pt);
        double dx = point.x() - pos_.x();
        double dy = point.y() - pos_.y();
        // Rotating by -deg_ undoes the +deg_ rotation that pan and toLayer_ apply.
        IPoint p = transform(-deg_, new Pixel.Double(dx, dy));
        return new Pixel.Double(p.x() * s, p.y() * s);
    }

    // Converts canvas into lat-lon
    @Override
    public IPoint toLayer(IPoint px) {
        return toLayer_(scale_, px);
    }

    protected IPoint toLayer_(double s, IPoint px) {
        IPoint p = transform(deg_, px);
        // The inverse of toCanvas_: rotate by +deg_, divide by s, add pos_, then unproject through
        // crs_.
        Pixel.Double tmp = new Pixel.Double(pos_.x() + p.x() / s, pos_.y() + p.y() / s);
        return crs_.toLatLon(tmp);
    }

    public void setView(MapView view) {
        view_ = view;
    }

    @Override
    public double scale() {
        return scale_;
    }

    @Override
    public IPoint pos() {
        // pos_ is stored in projected form, so every read converts it back to lat-lon.
        return crs_.toLatLon(pos_);
    }

    @Override
    public Bounds getBounds() {
        return null;
    }

    protected MapView view_;
    // Coordinate reference system
    protected ICrs crs_;
    // Current position in projected coordinate systems ((0, 0) point)
    protected Pixel.Double pos_;
    protected double scale_;
    protected double deg_;

    /**
     * Applies the standard rotation matrix by deg degrees; transform(90, (1, 0)) gives about (0,
     * 1).
     */
    protected static IPoint transform(double deg, IPoint p) {
        double sin = Math.sin(Math.PI * deg / 180), cos = Math.cos(Math.PI * deg / 180);
        double x = p.x() * cos - p.y() * sin, y = p.x() * sin + p.y() * cos;
        return new Pixel.Double(x, y);
    }

    abstract static class Alignable extends StubLayerControllable implements ILayerControllable.Alignable {
        protected MapController controller_;

        /**
         * controller_ must be set before this runs, because the move is requested as a controller
         * pan.
         */
        protected boolean setPosAlign_(double s, IPoint pos) {
            IPoint npos = crs_.fromLatLon((Pixel.Double) pos);
            // The offset from target to current position, in pixels. If the controller passes the
            // rotated values to pan unchanged, pan rotates them back by deg_, divides by s and
            // subtracts, leaving pos_ equal to npos.
            double dx = (pos_.x() - npos.x()) * s;
            double dy = (pos_.y() - npos.y()) * s;
            IPoint p = transform(-deg_, new Pixel.Double(dx, dy));
            return controller_.pan(p.x(), p.y());
        }

        @Override
        public boolean setPosAlign(IPoint pos) throws Exception {
            return setPosAlign_(scale_, pos);
        }
    }
}
