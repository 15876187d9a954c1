package com.dorvara.mapview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.TileLayerOptions;
import com.dorvara.mapview.layer.tile.DebugTileSource;
import com.dorvara.mapview.primitive.Pixel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileMapTest {
    static MapView mapView(int w, int h) {
        MapView view = new MapView(RuntimeEnvironment.getApplication(), null);
        view.measure(w | 0x40000000, h | 0x40000000);
        view.layout(0, 0, w, h);
        return view;
    }

    static Bitmap draw(MapView view) {
        Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bm));
        return bm;
    }

    @Test
    public void showsDebugTilesWherePositionPutsThem() {
        MapView view = mapView(512, 512);
        TileLayer layer = (TileLayer) view.add(new TileLayer(new TileLayerOptions.DefaultMDPI(),
                new DebugTileSource(256), new EPSG_3857()));
        // lat/lon 0,0 is projected (0.5, 0.5): the canvas origin sits at the centre of tile 0:0,
        // which zoom 0 and scale 1.8 draw 460.8 px wide.
        layer.setPos(new Pixel.Double(0, 0));
        view.notifyReady();
        Bitmap bm = draw(view);

        assertEquals(Color.BLUE, bm.getPixel(100, 100));   // tile 0:0, inner square
        assertEquals(Color.BLUE, bm.getPixel(235, 100));   // tile 1:0, outer border
        assertEquals(Color.GREEN, bm.getPixel(300, 150));  // tile 1:0, inner square
        assertEquals(Color.RED, bm.getPixel(400, 400));    // tile 1:1, inner square
    }
}
