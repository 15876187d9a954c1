/*
 * Maps each axis independently by a scale and an offset, x' = x*mat[0][0] + mat[0][1] and y' =
 * y*mat[1][0] + mat[1][1]. untranform undoes this by subtracting the offset and then dividing by
 * the scale.
 */
package com.dorvara.mapview.gcs;

import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

/**
 * Affine transform for x = x * a + b; y = y * c + d
 */
public class AffineTransform implements ITransform {
    public AffineTransform(double mat[][]) {
        // Each row is cloned, so later writes to the caller's array leave this transform
        // unchanged.
        mat_ = new double[mat.length][];
        for (int i = 0; i < mat.length; ++i)
            mat_[i] = mat[i].clone();
    }

    public Pixel.Double transform(IPoint pt) {
        return new Pixel.Double(pt.x() * mat_[0][0] + mat_[0][1], pt.y() * mat_[1][0] + mat_[1][1]);
    }

    public IPoint untranform(Pixel.Double pt) {
        return new Pixel.Double((pt.x() - mat_[0][1]) / mat_[0][0], (pt.y() - mat_[1][1]) / mat_[1][0]);
    }

    private double mat_[][];
}
