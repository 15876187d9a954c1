/*
 * Checks the conversion of x, y, zoom tile addresses into the Bing quadkey, TMS and Yandex forms,
 * and the URL that each web rewrite builds from one address.
 */
package com.dorvara.mapview.layer.tile;

import static org.junit.Assert.assertEquals;

import com.dorvara.mapview.layer.network.BingUrlRewrite;
import com.dorvara.mapview.layer.network.GoogleUrlRewrite;
import com.dorvara.mapview.layer.network.OpenStreetUrlRewrite;

import org.junit.Test;

public class TileAddressesTest {
    @Test
    public void tileKeysAndUrls() {
        TileConverter conv = new TileConverter();
        // One digit per level from the top, x bit plus twice y bit: x 3 = 011 and y 5 = 101 give
        // 0+2, 1+0, 1+2, that is "213".
        assertEquals("213", conv.tileToQuad(3, 5, 3));
        // Zoom 0 has no levels, so the key is empty.
        assertEquals("", conv.tileToQuad(0, 0, 0));
        assertEquals("0333", conv.toBingTile(7, 7, 4).get());
        // TMS flips y: at zoom 2, 2² − 1 − 0 = 3.
        TileConverter.TMSTile tms = conv.toTMSTIle(1, 0, 2);
        assertEquals(1, tms.x());
        assertEquals(3, tms.y());
        assertEquals(2, tms.z());
        // The Yandex form keeps all three numbers as they are.
        TileConverter.YandexTile yandex = conv.toYandexTile(1, 2, 3);
        assertEquals(1, yandex.x());
        assertEquals(2, yandex.y());
        assertEquals(3, yandex.z());

        assertEquals("http://a.tile.openstreetmap.org/4/3/5.png", new OpenStreetUrlRewrite().buildURL(3, 5, 4, false));
        // The Bing URL carries the same quadkey "213" as the tileToQuad case above.
        assertEquals("http://ak.dynamic.t1.tiles.virtualearth.net/comp/ch/213?it=G,VE,BX,L,LA",
                new BingUrlRewrite().buildURL(3, 5, 3, true));
        assertEquals("https://mts0.google.com/vt/hl=he&src=api&s=&z=4&x=3&y=5",
                new GoogleUrlRewrite().buildURL(3, 5, 4, false));
    }
}
