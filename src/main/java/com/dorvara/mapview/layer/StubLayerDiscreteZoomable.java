/*
 * Splits magnification into an integer level zoom_, whose pixel size comes from zoomProps_, and a
 * fractional scale_ kept between MIN_SCALE_SHOW_NEXT and MAX_SCALE_SHOW_NEXT. The effective canvas
 * scale is scale_ * pixelsAtZoom(zoom_), and pan, toCanvas and toLayer all use it. Subclasses must
 * set zoomProps_, the zoom limits and both thresholds. Alignable routes zoom and position changes
 * through a MapController.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.MapController;
import com.dorvara.mapview.gcs.crs.IZoomToPixels;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Base layer which supports zooming.
 */
public class StubLayerDiscreteZoomable extends StubLayerControllable implements ILayerDiscreteZoomable {
    @Override
    public boolean pan(double x, double y) {
        // Works like the base pan but divides by the combined scale, so a fixed pixel drag covers
        // less of the plane at higher levels.
        double s = zoomProps_.pixelsAtZoom(zoom_) * scale_;
        IPoint p = transform(deg_, new Pixel.Double(x, y));
        pos_.set(pos_.x() - p.x() / s, pos_.y() - p.y() / s);
        return true;
    }

    @Override
    public boolean zoom(double scale) {
        int newZoom = zoom_;
        double newScale = scale_ * scale;
        // Each pass moves at most one level up or down, and passes repeat until the scale lies
        // strictly between the thresholds. If that would need a level outside MIN_ZOOM..MAX_ZOOM,
        // the method returns false.
        do {
            if (newScale >= MAX_SCALE_SHOW_NEXT) {
                if (newZoom >= MAX_ZOOM) {
                    return false;
                }
                // Example with TileZoomToPixels(256, 2), MAX_SCALE_SHOW_NEXT 2 and
                // MIN_SCALE_SHOW_NEXT 0.5: newScale 3 at zoom 4 becomes 1.5 at zoom 5. The
                // combined scale stays 3*4096 = 1.5*8192.
                newScale /= zoomProps_.pixelsAtZoom(newZoom + 1) / zoomProps_.pixelsAtZoom(newZoom);
                newZoom++;
            }

            if (newScale <= MIN_SCALE_SHOW_NEXT) {
                if (newZoom <= MIN_ZOOM) {
                    return false;
                }
                // The ratio here is below one, so dividing raises newScale. With the same
                // settings, 0.4 at zoom 4 becomes 0.8 at zoom 3.
                newScale /= zoomProps_.pixelsAtZoom(newZoom - 1) / zoomProps_.pixelsAtZoom(newZoom);
                newZoom--;
            }

            if (newScale > MIN_SCALE_SHOW_NEXT && newScale < MAX_SCALE_SHOW_NEXT) {
                // State is written only here, so a false return leaves zoom_ and scale_ as they
                // were.
                scale_ = newScale;
                zoom_ = newZoom;
                return true;
            }
        } while (true);
    }

    @Override
    public boolean setZoom(int zoom) {
        if (zoom > MAX_ZOOM || zoom < MIN_ZOOM) {
            return false;
        }
        // Only zoom_ changes and scale_ is kept, so the combined scale jumps by the ratio between
        // the two levels.
        zoom_ = zoom;
        return true;
    }

    @Override
    public int zoom() {
        return zoom_;
    }

    @Override
    public IPoint toCanvas(IPoint pt) {
        double s = scale_ * zoomProps_.pixelsAtZoom(zoom_);
        return super.toCanvas_(s, pt);
    }

    @Override
    public IPoint toLayer(IPoint px) {
        double s = scale_ * zoomProps_.pixelsAtZoom(zoom_);
        return super.toLayer_(s, px);
    }

    protected int MAX_ZOOM, MIN_ZOOM;

    // If we're upscaling more than that threshold, go to the more detailed zoom
    protected double MAX_SCALE_SHOW_NEXT;

    // If we're downscaling more than that threshold, go to the lower zoom
    protected double MIN_SCALE_SHOW_NEXT;
    protected IZoomToPixels zoomProps_;
    protected int zoom_;

    abstract static class Alignable extends StubLayerDiscreteZoomable
            implements ILayerDiscreteZoomable.Alignable {
        public final boolean setZoomAlign(int zoom) {
            if (zoom > MAX_ZOOM || zoom < MIN_ZOOM) {
                return false;
            }
            // abs becomes the product of the per-level pixel ratios between the two zooms. With
            // ratio 2, going from 3 to 5 gives 4, and going from 5 to 3 gives 1/4.
            int minZoom = Math.min(zoom, zoom_), maxZoom = Math.max(zoom, zoom_);
            double abs = 1;
            for (int i = minZoom + 1; i <= maxZoom && i <= MAX_ZOOM; ++i) {
                abs *= zoomProps_.pixelsAtZoom(i) / zoomProps_.pixelsAtZoom(i - 1);
            }
            if (zoom_ > zoom) {
                abs = 1 / abs;
            }
            double w = view_.getWidth();
            double h = view_.getHeight();
            // Needs view_ and controller_ to be set. The zoom is requested about the view's centre
            // pixel.
            return controller_.zoom(abs, new Pixel.Double(w / 2, h / 2));
        }

        public boolean setPosAlign(IPoint pos) {
            // Same steps as the base Alignable's setPosAlign_, but with the combined level scale,
            // so the pan is expressed in canvas pixels.
            double s = scale_ * zoomProps_.pixelsAtZoom(zoom_);
            IPoint npos = crs_.fromLatLon((Pixel.Double) pos);
            double dx = (pos_.x() - npos.x()) * s;
            double dy = (pos_.y() - npos.y()) * s;
            IPoint p = transform(-deg_, new Pixel.Double(dx, dy));
            return controller_.pan(p.x(), p.y());
        }

        @Override
        public IPoint toCanvas(IPoint pt) {
            // Uses the combined level scale here too, so Alignable subclasses convert the same way
            // as the outer class.
            double s = scale_ * zoomProps_.pixelsAtZoom(zoom_);
            return super.toCanvas_(s, pt);
        }

        @Override
        public IPoint toLayer(IPoint px) {
            double s = scale_ * zoomProps_.pixelsAtZoom(zoom_);
            return super.toLayer_(s, px);
        }

        /**
         * setZoomAlign and setPosAlign both call through this field, so it must be set before
         * either one runs.
         */
        MapController controller_;
    }
}
