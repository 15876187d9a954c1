package com.dorvara.mapview.gcs;

import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Transformation (e.g. scale) from one projection to another.
 */
public interface ITransform {
    Pixel.Double transform(IPoint pt);

    /**
     * untranform is expected to invert transform on the same instance.
     */
    IPoint untranform(Pixel.Double pt);
}
