/*
 * A projection that passes coordinates through: project and unproject both return pos.clone()
 * instead of pos, and bounds() returns null.
 */
package com.dorvara.mapview.gcs.crs;

import com.dorvara.mapview.gcs.proj.IProjection;
import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;

public class Identity implements IProjection {
    public IPoint project(IPoint pos) {
        return pos.clone();
    }

    public IPoint unproject(IPoint pos) {
        return pos.clone();
    }

    @Override
    public Bounds bounds() {
        return null;
    }
}
