package com.dorvara.mapview.layer;

import android.graphics.Canvas;

import com.dorvara.mapview.MapView;
import com.dorvara.mapview.gcs.crs.EuclidCrs;
import com.dorvara.mapview.primitive.Figure;
import com.dorvara.mapview.primitive.Pixel;

import java.util.ArrayList;

/**
 * The layer which allows drawing a primitive figures. Doesn't care about any coordinate transforms
 */
public class PrimitivesLayer extends StubLayerControllable implements ILayerCanvasDrawable, ILayerViewNotifiable {
    public PrimitivesLayer() {
        // EuclidCrs at scale 1 means figure coordinates are used as projected coordinates.
        crs_ = new EuclidCrs();
        pos_ = new Pixel.Double(0, 0);
        scale_ = 1;
    }

    public void add(Figure fig) {
        synchronized (figures_) {
            figures_.add(fig);
            // view_ is null until setView is called, so an earlier add only stores the figure.
            if (view_ != null) {
                view_.notifyRedraw();
            }
        }
    }

    public void remove(Figure fig) {
        synchronized (figures_) {
            figures_.remove(fig);
            if (view_ != null) {
                view_.notifyRedraw();
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The lock is held for the whole pass, so add and remove wait until every figure is drawn.
        synchronized (figures_) {
            for (int i = 0; i < figures_.size(); ++i) {
                Figure fig = figures_.get(i);
                fig.draw(this, canvas);
            }
        }
    }

    @Override
    public void notifyRedraw() {
        // Requires setView to have been called first.
        view_.notifyRedraw();
    }

    @Override
    public void setView(MapView view) {
        view_ = view;
    }

    private ArrayList<Figure> figures_ = new ArrayList<Figure>();
}
