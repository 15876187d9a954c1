package com.dorvara.mapview.example;

import android.graphics.Bitmap;

import com.dorvara.mapview.MapView;
import com.dorvara.mapview.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tileserver.TileServer;

/**
 * Runs MapActivity under Robolectric against the tile server stand-in: waits for the tiles, then
 * drags, pinches and turns the map, writing target/example/*.png and the tile layer's state
 * after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class MapExample {
    @Test
    public void run() throws Exception {
        TileServer server = new TileServer().useAsProxy();
        MapActivity screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView map = screen.map;
        map.notifyReady();
        waitForTiles(map);
        snapshot(screen, "ready");

        Views.drag(map, 300, 400, 200, 300);
        waitForTiles(map);
        snapshot(screen, "drag");

        Views.pinch(map, 240, 320, 100, 120, 210);
        waitForTiles(map);
        snapshot(screen, "pinch");

        Views.turn(map, 240, 320, 100, 3, 10);
        waitForTiles(map);
        snapshot(screen, "turn");
        server.stop();
    }

    /**
     * Lets Volley deliver and the tiles decode until three draws in a row, 200 ms apart, look the
     * same; 15 s at most.
     */
    static void waitForTiles(MapView map) throws InterruptedException {
        Bitmap before = null;
        for (int i = 0, same = 0; i < 75 && same < 3; i++) {
            Views.idle();
            Thread.sleep(200);
            Bitmap now = Views.draw(map);
            same = now.sameAs(before) ? same + 1 : 0;
            before = now;
        }
    }

    static void snapshot(MapActivity screen, String name) throws IOException {
        File dir = new File("target/example");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            Views.draw(screen.map).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + screen.tiles.toDebugString());
    }
}
