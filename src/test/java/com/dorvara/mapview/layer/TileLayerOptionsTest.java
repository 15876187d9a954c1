/*
 * Builds a TileLayer from the HDPI preset with three options overridden, and checks that each
 * option ends up in the layer field of the same name. The overridden options are an int, a double
 * and a boolean. The other options keep the preset's values, and the layer's starting scale and
 * zoom limit follow from the merged options.
 */
package com.dorvara.mapview.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.layer.tile.DebugTileSource;
import com.dorvara.mapview.util.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TileLayerOptionsTest {
    @Test
    public void presetAndAddedOptionsLandInTheLayersFieldsOfTheirNames() {
        // Keys are typed as Opt, so the enums of the int, double and bool groups share one map,
        // with their values held as Object.
        HashMap<Options.Opt, Object> changed = new HashMap<Options.Opt, Object>();
        changed.put(TileLayerOptions.IntOpts.MAX_ZOOM, 12);
        changed.put(TileLayerOptions.DoubleOpts.MAX_SCALE_SHOW_NEXT, 4.0);
        changed.put(TileLayerOptions.BoolOpts.PREDICT_PAN, false);
        TileLayerOptions opts = new TileLayerOptions.DefaultHDPI();
        // addOpts merges the overrides over the preset, so that later reads see 12, 4.0 and false.
        opts.addOpts(changed);
        TileLayer layer = new TileLayer(opts, new DebugTileSource(256), new EPSG_3857());

        assertEquals(256, layer.TILE_SIZE);
        assertEquals(12, layer.MAX_ZOOM);
        // MIN_ZOOM, MIN_SCALE_SHOW_NEXT and the flags that were not overridden keep what the
        // preset gives.
        assertEquals(0, layer.MIN_ZOOM);
        assertEquals(4.0, layer.MAX_SCALE_SHOW_NEXT, 0);
        assertEquals(1.6, layer.MIN_SCALE_SHOW_NEXT, 0);
        assertFalse(layer.PREDICT_PAN);
        assertTrue(layer.PREDICT_ZOOM);
        assertTrue(layer.INTERPOLATE_TILES);
        assertFalse(layer.DEBUG);
        // The layer starts halfway between the two thresholds.
        assertEquals(2.8, layer.scale(), 1e-12);
        // 13 is above the overridden MAX_ZOOM of 12, so setZoom refuses it.
        assertFalse(layer.setZoom(13));
    }
}
