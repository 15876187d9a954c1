/*
 * Turns lat-lon into plane coordinates by running proj_.project and then trans_.transform.
 * toLatLon runs the inverse steps in reverse order. Subclass constructors must set both proj_ and
 * trans_ before any call is made.
 */
package com.dorvara.mapview.gcs.crs;

import com.dorvara.mapview.gcs.ITransform;
import com.dorvara.mapview.gcs.proj.IProjection;
import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

public abstract class BaseCrs implements ICrs {
    public Pixel.Double fromLatLon(Pixel.Double pt) {
        IPoint proj = proj_.project(pt);
        return trans_.transform(proj);
    }

    public Pixel.Double toLatLon(Pixel.Double pos) {
        IPoint untrans = trans_.untranform(pos);
        // The cast requires the projection's unproject to return a Pixel.Double, as
        // SphericalMercator's does.
        return (Pixel.Double) proj_.unproject(untrans);
    }

    public Bounds projectedBounds() {
        Bounds b = proj_.bounds();
        Pixel.Double min = trans_.transform(b.getMin());
        Pixel.Double max = trans_.transform(b.getMax());
        // Bounds are built in the same layout SphericalMercator uses: an x row, then a y row, each
        // holding {min, max}.
        return new Bounds(new double[][]{{min.x_, max.x_}, {min.y_, max.y_}});
    }

    protected IProjection proj_;
    protected ITransform trans_;
}
