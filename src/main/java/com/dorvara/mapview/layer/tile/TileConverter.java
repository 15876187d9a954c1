/*
 * Converts x/y/z tile coordinates into other tile addressing schemes: a Bing quadkey string, a TMS
 * tile with y flipped, and a Yandex tile with the coordinates unchanged. tileToQuad reuses one
 * StringBuilder, so concurrent calls on the same instance would share it.
 */
package com.dorvara.mapview.layer.tile;

public class TileConverter {
    /**
     * Created on first use and reused by every tileToQuad call.
     */
    StringBuilder builder_;

    StringBuilder getBuilder() {
        if (builder_ == null) {
            builder_ = new StringBuilder();
        }

        return builder_;
    }

    public class GoogleTile {
        private long x_;
        private long y_;
        private long z_;

        public GoogleTile(long x, long y, long z) {
            x_ = x;
            y_ = y;
            z_ = z;
        }

        public long x() {
            return x_;
        }

        public long y() {
            return y_;
        }

        public long z() {
            return z_;
        }
    }

    public class BingTile {
        private String tile_;

        public BingTile(String tile) {
            tile_ = tile;
        }

        public String get() {
            return tile_;
        }
    }

    public class TMSTile {
        private int x_;
        private int y_;
        private int z_;

        /**
         * Coordinates are narrowed to int.
         */
        public TMSTile(long x, long y, long z) {
            x_ = (int) x;
            y_ = (int) y;
            z_ = (int) z;
        }

        public int x() {
            return x_;
        }

        public int y() {
            return y_;
        }

        public int z() {
            return z_;
        }
    }

    /**
     * Walks the bits from z-1 down to 0, and each digit is '0' plus the x bit plus twice the y
     * bit; for x=3, y=5, z=3 this gives '2', '1', '3', so "213". A z of 0 gives an empty string.
     */
    public String tileToQuad(long x, long y, long z) {
        StringBuilder quadKey = getBuilder();
        quadKey.setLength(0);

        for(long i = z; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (int)(i - 1);

            if ((x & mask) != 0) {
                digit++;
            }

            if ((y & mask) != 0) {
                digit++;
                digit++;
            }

            quadKey.append(digit);
        }

        return quadKey.toString();
    }

    public class YandexTile extends GoogleTile {

        YandexTile(long x, long y, long z) {
            super(x, y, z);
        }
    }

    public BingTile toBingTile(long x, long y, long z) {
        return new BingTile(tileToQuad(x,y,z));
    }

    /**
     * TMS counts rows from the bottom: y' = 2^z - 1 - y, so at z=2 row 0 becomes 3.
     */
    public TMSTile toTMSTIle(long x, long y, long z) {
        return new TMSTile(x, (1 << z) - y - 1, z);
    }

    /**
     * Keeps the coordinates as given.
     */
    public YandexTile toYandexTile(long x, long y, long z) {
        return new YandexTile(x, y, z);
    }
}
