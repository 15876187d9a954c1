package com.dorvara.mapview.layer.collision;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RectCollisionTest {
    static class Label implements ICollisionNotifiable {
        boolean hidden;

        public void notifyCollision() {
            hidden = true;
        }
    }

    static String sweep(RectCollision detect, Rect... rects) {
        Label[] labels = new Label[rects.length];
        for (int i = 0; i < rects.length; i++) {
            labels[i] = new Label();
            detect.addObject(labels[i], rects[i]);
        }
        detect.detect();
        detect.clear();
        StringBuilder hidden = new StringBuilder();
        for (Label l : labels)
            hidden.append(l.hidden ? 'x' : '-');
        return hidden.toString();
    }

    @Test
    public void laterOfTwoOverlappingRectsIsHidden() {
        RectCollision detect = new RectCollision();
        // The second overlaps the first and is hidden; the third overlaps the first too, after
        // the second has left the sweep. The fourth touches nothing.
        assertEquals("-xx-", sweep(detect, new Rect(0, 0, 100, 20), new Rect(10, 5, 50, 15),
                new Rect(60, 5, 120, 25), new Rect(200, 0, 250, 20)));
        // A rect inside another, and one below them that only shares an edge.
        assertEquals("-x-", sweep(detect, new Rect(0, 0, 100, 100), new Rect(20, 20, 40, 40),
                new Rect(0, 100, 100, 120)));
    }
}
