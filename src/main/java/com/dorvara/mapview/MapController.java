package com.dorvara.mapview;

import com.dorvara.mapview.layer.ILayer;
import com.dorvara.mapview.layer.ILayerControllable;
import com.dorvara.mapview.layer.ILayerMapControllerNotifiable;
import com.dorvara.mapview.layer.ILayerViewNotifiable;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

import java.util.ArrayList;
import java.util.List;

/**
 * Map controller that tracks the current
 * location and focus
 */
public final class MapController {

    /**
     * Global point that maps to canvas origin (0,0). Pan and zoom change this object in place,
     * while rotate replaces it.
     */
    private Pixel.Double pos_;          /// current position
    private double scale_;              /// current scaling factor
    private double deg_;                /// current rotation
    private ArrayList<ILayer> layers_ = new ArrayList<ILayer>();  /// layer array for pan, zoom, and rotate
    private MapView view_;              /// registered mapview for notification

    /**
     * Constructor with given view
     */
    public MapController(MapView view) {
        pos_ = new Pixel.Double(0, 0);
        scale_ = 1;
        view_ = view;
        deg_ = 0.0;
    }

    /**
     * Transform the global coordinates to
     * canvas coordinates
     *
     * @param pos global coordinates in pixels
     * @return canvas coordinates in pixels
     */
    public final Pixel.Double toCanvas(IPoint pos) {
        // Inverse of toGlobal: shift by pos_, undo the rotation, then scale. With pos_ (10,0),
        // scale 2 and no rotation, global (15,0) becomes canvas (10,0).
        IPoint p = transform(-deg_, new Pixel.Double(pos.x() - pos_.x(), pos.y() - pos_.y()));
        return new Pixel.Double(p.x() * scale_, p.y() * scale_);
    }

    /**
     * Transform the canvas coordinates to
     * global coordinates
     *
     * @param px canvas coordinates in pixels
     * @return global coordinates in pixels
     */
    public final IPoint toGlobal(Pixel.Double px) {
        IPoint p = transform(deg_, px);
        return new Pixel.Double(p.x() / scale_ + pos_.x(), p.y() / scale_ + pos_.y());
    }

    /**
     * Pan the map around by given translation amount
     *
     * @param dx the x translation in pixels
     * @param dy the y translation in pixels
     * @return true if success
     */
    public final boolean pan(double dx, double dy) {
        // Layers already panned, kept so that a later failure can undo them. The failing layer
        // itself is not reversed.
        List<ILayerControllable> stack = new ArrayList<ILayerControllable>();
        for (ILayer layer : layers_) {
            if (layer instanceof ILayerControllable) {
                ILayerControllable control = (ILayerControllable) layer;

                if (!control.pan(dx, dy)) {
                    for (ILayerControllable rollBack : stack)
                        rollBack.pan(-dx, -dy);
                    return false;
                }

                stack.add(control);
            }
        }

        // The view moves opposite to the content: pan(10,0) at scale 2 without rotation lowers
        // pos_.x by 5.
        IPoint p = transform(deg_, new Pixel.Double(dx, dy));
        pos_.set(pos_.x() - p.x() / scale_, pos_.y() - p.y() / scale_);
        return true;
    }

    /**
     * Rotate the map
     *
     * @param degree the rotation amount in degrees
     * @param focus  focus to rotate around
     * @return true if success
     */
    public final boolean rotate(double degree, Pixel.Double focus) {
        Pixel.Double can = toCanvas(pos_);
        Pixel.Double pos = new Pixel.Double(0.0, 0.0);
        Pixel.rotate(degree, focus, can, pos);

        List<ILayerControllable> stack = new ArrayList<ILayerControllable>();
        double dx = can.x() - pos.x();
        double dy = can.y() - pos.y();

        for (ILayer layer : layers_) {
            if (layer instanceof ILayerControllable) {
                ILayerControllable control = (ILayerControllable) layer;

                // A failing layer has not been rotated yet, so only the earlier layers are undone,
                // rotation first.
                if (!control.pan(dx, dy)) {
                    for (ILayerControllable rollBack : stack) {
                        rollBack.rotate(-degree);
                        rollBack.pan(-dx, -dy);
                    }
                    return false;
                }

                control.rotate(degree);
                stack.add(control);
            }
        }

        // Must run before deg_ is updated, since toGlobal uses the old rotation.
        pos_ = (Pixel.Double) toGlobal(pos);
        deg_ = normalize(deg_ + degree);
        return true;
    }

    /**
     * Zoom or scale the map
     *
     * @param amount the scaling amount
     * @param focus  focus to scale around
     * @return true if success
     */
    public final boolean zoom(double amount, Pixel.Double focus) {
        // amount must be non-zero. This is the offset that keeps the focus fixed: focus (100,50)
        // and amount 2 give (50,25).
        double dx = focus.x() * (1 - 1 / amount);
        double dy = focus.y() * (1 - 1 / amount);

        List<ILayerControllable> stack = new ArrayList<ILayerControllable>();
        for (ILayer layer : layers_) {
            if (layer instanceof ILayerControllable) {
                ILayerControllable control = (ILayerControllable) layer;

                if (!control.pan(-dx, -dy)) {
                    for (ILayerControllable rollBack : stack) {
                        rollBack.zoom(1 / amount);
                        rollBack.pan(dx, dy);
                    }
                    return false;
                }

                if (!control.zoom(amount)) {
                    // Undo this layer's pan, since its zoom did not apply.
                    control.pan(dx, dy);
                    for (ILayerControllable rollBack : stack) {
                        rollBack.zoom(1 / amount);
                        rollBack.pan(dx, dy);
                    }
                    return false;
                }

                stack.add(control);
            }
        }

        // Uses scale_ before it is multiplied. In the example above at scale 1, pos_ moves by
        // (50,25), and canvas (100,50) still maps to the same global point.
        IPoint p = transform(deg_, new Pixel.Double(dx, dy));
        pos_.set(pos_.x() + p.x() / scale_, pos_.y() + p.y() / scale_);
        scale_ *= amount;
        return true;
    }

    /**
     * Add a new layer to the controller
     *
     * @param layer the layer
     */
    public final void add(ILayer layer) {
        // Wires the layer to this controller and the view before it starts receiving pan, zoom and
        // rotate.
        if (layer instanceof ILayerMapControllerNotifiable) {
            ILayerMapControllerNotifiable noty = (ILayerMapControllerNotifiable) layer;
            noty.setMapController(this);
        }

        if (layer instanceof ILayerViewNotifiable) {
            ILayerViewNotifiable noty = (ILayerViewNotifiable) layer;
            noty.setView(view_);
        }

        layers_.add(layer);
    }

    /**
     * Removes a layer from the controller
     *
     * @param layer the layer
     */
    public final void remove(ILayer layer) {
        if (layer instanceof ILayerMapControllerNotifiable) {
            ILayerMapControllerNotifiable noty = (ILayerMapControllerNotifiable) layer;
            noty.setMapController(null);
        }

        if (layer instanceof ILayerViewNotifiable) {
            ILayerViewNotifiable noty = (ILayerViewNotifiable) layer;
            noty.setView(null);
        }

        layers_.remove(layer);
    }

    /**
     * Notify to redraw
     */
    public final void notifyRedraw() {
        view_.notifyRedraw();
    }

    /**
     * Notify any error
     *
     * @param msg the message
     */
    public final void notifyError(String msg) {
        view_.notifyError(msg);
    }

    /**
     * Notify on ready
     */
    public final void notifyReady() {
        // Forwarded to the view before the redraw, so the ready flag is already set when drawing.
        view_.notifyReady();
        notifyRedraw();
    }

    /**
     * Get the current coordinates at center of the screen
     *
     * @return the position of the point that is at the
     * center of the screen.
     */
    public IPoint pos() {
        return pos_;
    }

    /**
     * Transform the coordinates based
     * on the current rotation
     *
     * @param deg the rotation angle
     * @param p the points to be transformed
     * @return the transformed coordinates
     */
    private IPoint transform(double deg, IPoint p) {
        // Rotation by deg degrees: transform(90, (1,0)) gives (0,1).
        double sin = Math.sin(Math.PI * deg / 180.0);
        double cos = Math.cos(Math.PI * deg / 180.0);
        double x = p.x() * cos - p.y() * sin;
        double y = p.x() * sin + p.y() * cos;
        return new Pixel.Double(x, y);
    }

    /**
     * Keeps the angle normalized between -360 and 360
     *
     * @param deg the input numeric angle
     * @return the normalzied angle
     */
    private double normalize(double deg) {
        while (deg > 360) deg -= 360;
        while (deg < -360) deg += 360;
        // Result stays within [-360, 360]: 370 becomes 10 and -725 becomes -5. Exactly 360 is kept
        // as is.
        return deg;
    }
}
