/*
 * Checks the coordinate systems and projections against fixed points and round trips. EPSG_3857 is
 * expected to put longitude and latitude onto a unit square, SphericalMercator to scale by its
 * RADIUS, AffineTransform to scale and offset each axis, and EuclidCrs to pass points through
 * unchanged. Each transform is also run through its inverse to check that it undoes itself.
 */
package com.dorvara.mapview.gcs;

import static org.junit.Assert.assertEquals;

import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.gcs.crs.EuclidCrs;
import com.dorvara.mapview.gcs.crs.TileZoomToPixels;
import com.dorvara.mapview.gcs.proj.SphericalMercator;
import com.dorvara.mapview.primitive.Bounds;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;

import org.junit.Test;

public class CoordinateSystemsTest {
    /**
     * Each axis is compared on its own within eps; an eps of 0 demands exact equality, which the
     * tests only use where the arithmetic is exact in doubles.
     */
    private static void assertPoint(double x, double y, IPoint p, double eps) {
        assertEquals(x, p.x(), eps);
        assertEquals(y, p.y(), eps);
    }

    @Test
    public void epsg3857MapsLatLonOntoUnitSquareAndBack() {
        EPSG_3857 crs = new EPSG_3857();
        // x is longitude, y latitude; north of the equator lands above 0.5.
        assertPoint(0.5, 0.5, crs.fromLatLon(new Pixel.Double(0, 0)), 1e-12);
        // Latitude 85.0511287798 is the Web Mercator limit; it lands on y 0, so y runs from 0 at
        // the northern edge.
        assertPoint(1.0, 0.0, crs.fromLatLon(new Pixel.Double(180, 85.0511287798)), 1e-9);
        // x is linear in longitude: -90 is a quarter of the way from -180 to 180.
        assertPoint(0.25, 0.5, crs.fromLatLon(new Pixel.Double(-90, 0)), 1e-12);
        assertPoint(37.6, 55.75, crs.toLatLon(crs.fromLatLon(new Pixel.Double(37.6, 55.75))), 1e-9);

        Bounds b = crs.projectedBounds();
        // The bounds' min corner has y 1 and the max corner y 0, so min is the south-west corner.
        assertPoint(0, 1, b.getMin(), 1e-12);
        assertPoint(1, 0, b.getMax(), 1e-12);
    }

    @Test
    public void projectionsAndTransformsInvertEachOther() {
        SphericalMercator merc = new SphericalMercator();
        // Longitude 180 projects to half the equator, RADIUS times pi; the equator stays at y 0.
        assertPoint(SphericalMercator.RADIUS * Math.PI, 0, merc.project(new Pixel.Double(180, 0)), 1e-6);
        assertPoint(-45, -60, merc.unproject(merc.project(new Pixel.Double(-45, -60))), 1e-9);

        // Each row scales and offsets one axis: x' = 2x + 1 = 9 for x 4, and y' = 3y + 0 = 15 for
        // y 5; untranform gives back (4, 5) exactly.
        AffineTransform t = new AffineTransform(new double[][]{{2, 1}, {3, 0}});
        assertPoint(9, 15, t.transform(new Pixel.Double(4, 5)), 0);
        assertPoint(4, 5, t.untranform(new Pixel.Double(9, 15)), 0);

        EuclidCrs euclid = new EuclidCrs();
        assertPoint(-3, 7, euclid.fromLatLon(new Pixel.Double(-3, 7)), 0);
        assertPoint(-3, 7, euclid.toLatLon(new Pixel.Double(-3, 7)), 0);

        // The expected 2048 equals 256 × 2³.
        assertEquals(2048, new TileZoomToPixels(256, 2).pixelsAtZoom(3), 0);
    }
}
