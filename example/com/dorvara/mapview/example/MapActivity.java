/*
 * Builds one map screen: a 480 x 640 MapView with two tile layers in EPSG_3857 (bitmap tiles and
 * SVG label tiles), a figures layer with a red circle and a polygon, and a marker overlay holding
 * one bubble marker. Layers are added in that order. Both tile layers get the same position and
 * zoom so the labels sit on the tiles. The fields map and tiles are read by MapExample, which
 * snapshots this screen.
 */
package com.dorvara.mapview.example;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvara.mapview.MapView;
import com.dorvara.mapview.gcs.crs.EPSG_3857;
import com.dorvara.mapview.layer.PrimitivesLayer;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.TileLayerOptions;
import com.dorvara.mapview.layer.network.OpenStreetUrlRewrite;
import com.dorvara.mapview.layer.tile.BitmapTileSource;
import com.dorvara.mapview.layer.tile.SvgTileSource;
import com.dorvara.mapview.pane.BubbleMarker;
import com.dorvara.mapview.pane.BubbleMarkerOverlay;
import com.dorvara.mapview.primitive.Circle;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;
import com.dorvara.mapview.primitive.Polygon;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An app screen with a map: web tiles, label tiles, two figures and a marker with a bubble.
 */
public class MapActivity extends Activity {
    MapView map;
    TileLayer tiles;

    /** The overlay that holds the markers; it leaves every map touch to the others. */
    static class Markers extends BubbleMarkerOverlay {
        /**
         * Returning false lets the touch go on to later callbacks, the way GesturesTest shows a
         * chain that stops only at a true answer.
         */
        public boolean onSingleTapUp(Pixel.Double pos) { return false; }

        public boolean onLongPress(Pixel.Double pos) { return false; }

        public boolean onShowPress(Pixel.Double pos) { return false; }

        public boolean onDoubleTap(Pixel.Double pos) { return false; }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map = new MapView(this, null);
        // The layout params fix the view at 480 x 640 px rather than filling the window.
        setContentView(map, new ViewGroup.LayoutParams(480, 640));

        // Both tile layers start with their top-left corner at 10 W, 60 N, zoom 3.
        Pixel.Double corner = new Pixel.Double(-10, 60);
        // add hands back the layer it was given, so the cast matches the object just built.
        tiles = (TileLayer) map.add(new TileLayer(new TileLayerOptions.DefaultMDPI(),
                new BitmapTileSource(new OpenStreetUrlRewrite()), new EPSG_3857()));
        // The URL builder gets x, y, z and a force flag; it ignores the flag and builds a z/x/y
        // path.
        TileLayer labels = (TileLayer) map.add(new TileLayer(new TileLayerOptions.DefaultMDPI(),
                new SvgTileSource((x, y, z, force) -> "http://labels.example.org/" + z + "/" + x + "/" + y + ".svg"),
                new EPSG_3857()));
        // setPos and setZoom move only their own layer, so each layer has to be set on its own to
        // keep the two aligned.
        for (TileLayer layer : new TileLayer[]{tiles, labels}) {
            layer.setPos(corner);
            layer.setZoom(3);
        }

        Paint red = new Paint();
        red.setColor(Color.RED);
        Paint green = new Paint();
        green.setColor(0x8000C000);
        // Before any pan a figure point is a view pixel, so (240, 320) is the centre of the 480 x
        // 640 view.
        PrimitivesLayer figures = (PrimitivesLayer) map.add(new PrimitivesLayer());
        figures.add(new Circle(new Pixel.Double(240, 320), 12, red));
        // Polygon takes an ArrayList, so the fixed-size Arrays.asList view is copied into one.
        figures.add(new Polygon(new ArrayList<IPoint>(Arrays.asList(new Pixel.Double(60, 440),
                new Pixel.Double(180, 420), new Pixel.Double(160, 560))), green));

        Markers markers = (Markers) map.add(new Markers());
        TextView text = new TextView(this);
        text.setText("Here");
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.WHITE);
        FrameLayout bubble = new FrameLayout(this);
        bubble.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bubble.addView(text);
        FrameLayout pin = new FrameLayout(this);
        // The marker is drawn above its point, and its bottom centre touches that point.
        pin.setLayoutParams(new ViewGroup.LayoutParams(16, 24));
        pin.setBackgroundColor(Color.BLUE);
        // The setters return the marker, so they chain.
        BubbleMarker marker = new BubbleMarker(this).setBubbleView(bubble).setMarkerView(pin);
        // The marker is placed on the circle's centre, so the pin's bottom edge points at the red
        // dot.
        markers.add(marker.setGlobalPos(new Pixel.Double(240, 320)));
    }
}
