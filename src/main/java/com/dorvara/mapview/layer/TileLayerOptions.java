/*
 * Holds the option keys a TileLayer reads, grouped into int, double and boolean enums, plus six
 * preset subclasses named after Android screen density buckets. Each preset's constructor hands
 * its key-value tables to initMap for the int, double and bool maps of Options. Every preset uses
 * a 256-pixel tile, zoom 0 to 18, DEBUG off and both prediction flags on; they differ in the scale
 * thresholds and in INTERPOLATE_TILES, which is on for LDPI, MDPI and HDPI and off for XHDPI and
 * above.
 */
package com.dorvara.mapview.layer;

import com.dorvara.mapview.util.Options;

public class TileLayerOptions extends Options {
    public enum IntOpts implements IntOpt {
        TILE_SIZE, MAX_ZOOM, MIN_ZOOM
    }

    /**
     * Scale thresholds; TileLayer starts its scale at the midpoint of the two SHOW_NEXT values.
     */
    public enum DoubleOpts implements DoubleOpt {
        MAX_SCALE_SHOW_NEXT, MIN_SCALE_SHOW_NEXT,
        MAX_SCALE_REQUEST_NEXT, MIN_SCALE_REQUEST_NEXT,
    }

    public enum BoolOpts implements BoolOpt {
        DEBUG, PREDICT_PAN, PREDICT_ZOOM, INTERPOLATE_TILES,
    }

    /**
     * Package-private, so code outside this package gets instances only through the public
     * presets.
     */
    TileLayerOptions() {
        super();
    }

    public static final class DefaultMDPI extends TileLayerOptions {
        /**
         * Pairs of key and value, read by initMap in the constructor.
         */
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        /**
         * Each REQUEST_NEXT bound lies about 1e-9 outside its SHOW_NEXT bound, the maximum a
         * little above and the minimum a little below.
         */
        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 2.4},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 1.2},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 2.400000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 1.1999999989999999},
        };

        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, true},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultMDPI() {
            super();
            // Field initializers such as intVals run after super() returns and before this body,
            // so the tables are filled when initMap reads them.
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }

    public static final class DefaultLDPI extends TileLayerOptions {
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        /**
         * LDPI start scale: (0.9 + 1.8) / 2 = 1.35.
         */
        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 1.8},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 0.9},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 1.8000000010000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 0.899999999},
        };

        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, true},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultLDPI() {
            super();
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }

    public static final class DefaultHDPI extends TileLayerOptions {
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        /**
         * Here the show range spans 3.6 / 1.6 = 2.25, where the other presets span a factor of
         * two; start scale (1.6 + 3.6) / 2 = 2.6.
         */
        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 3.6},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 1.6},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 3.600000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 1.599999999},
        };

        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, true},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultHDPI() {
            super();
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }

    public static final class DefaultXHDPI extends TileLayerOptions {
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 4.8},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 2.4},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 4.800000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 2.399999999},
        };

        /**
         * Tile interpolation is off from this density upward, so a missing tile leaves its square
         * empty.
         */
        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, false},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultXHDPI() {
            super();
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }

    public static final class DefaultXXHDPI extends TileLayerOptions {
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        /**
         * Start scale (3.6 + 7.2) / 2 = 5.4.
         */
        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 7.2},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 3.6},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 7.200000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 3.599999999},
        };

        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, false},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultXXHDPI() {
            super();
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }

    public static final class DefaultXXXHDPI extends TileLayerOptions {
        private final Object[][] intVals = {
                {IntOpts.TILE_SIZE, 256}, {IntOpts.MAX_ZOOM, 18}, {IntOpts.MIN_ZOOM, 0}
        };

        /**
         * Start scale (5.4 + 10.8) / 2 = 8.1.
         */
        private final Object[][] doubleVals = {
                {DoubleOpts.MAX_SCALE_SHOW_NEXT, 10.8},
                {DoubleOpts.MIN_SCALE_SHOW_NEXT, 5.4},
                {DoubleOpts.MAX_SCALE_REQUEST_NEXT, 10.800000001},
                {DoubleOpts.MIN_SCALE_REQUEST_NEXT, 5.399999999},
        };

        private final Object[][] boolVals = {
                {BoolOpts.DEBUG, false}, {BoolOpts.INTERPOLATE_TILES, false},
                {BoolOpts.PREDICT_PAN, true}, {BoolOpts.PREDICT_ZOOM, true},
        };

        public DefaultXXXHDPI() {
            super();
            initMap(intMap_, intVals);
            initMap(doubleMap_, doubleVals);
            initMap(boolMap_, boolVals);
        }
    }
}
