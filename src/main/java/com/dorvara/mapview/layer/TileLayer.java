/*
 * Renders a map layer made of square tiles: it works out which tile indices cover the rotated,
 * scaled view, asks the ITileSource for each, and draws them onto an Android Canvas. draw first
 * lets each loaded tile register its objects with a shared RectCollision and runs detection, then
 * draws every tile under the layer's rotation and scale. When a tile is missing and
 * INTERPOLATE_TILES is set, drawTile fills its square from the four tiles one zoom deeper or from
 * a cropped ancestor up to three levels up. pan can request ahead of time the tiles that one more
 * step of the same offset would bring into view. pan reads view_ and notifyRedraw reads
 * controller_, which setView and setMapController assign.
 */
package com.dorvara.mapview.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dorvara.mapview.MapController;
import com.dorvara.mapview.MapView;
import com.dorvara.mapview.gcs.crs.ICrs;
import com.dorvara.mapview.gcs.crs.TileZoomToPixels;
import com.dorvara.mapview.layer.collision.RectCollision;
import com.dorvara.mapview.layer.tile.DebugTileSource;
import com.dorvara.mapview.layer.tile.ITile;
import com.dorvara.mapview.layer.tile.ITileSource;
import com.dorvara.mapview.layer.tile.SrcOptions;
import com.dorvara.mapview.primitive.IPoint;
import com.dorvara.mapview.primitive.Pixel;
import com.dorvara.mapview.util.NumUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * TileLayer - a layer with tiles as a content. Loads tiles from the ITileSource and draws them.
 */
public class TileLayer
        extends StubLayerDiscreteZoomable.Alignable
        implements ILayerCanvasDrawable, ILayerDebuggable, ILayerViewNotifiable {

    /**
     * Edge length of a square tile in pixels; tile index x covers pixels x*TILE_SIZE up to
     * (x+1)*TILE_SIZE at the current zoom.
     */
    protected int TILE_SIZE;

    protected boolean DEBUG;
    protected boolean PREDICT_PAN;
    protected boolean PREDICT_ZOOM;
    protected boolean INTERPOLATE_TILES;

    protected ITileSource src_;

    /**
     * Built once in the constructor and passed on each getTile call: interpolateOpt_ for child and
     * parent lookups, predictOpt_ for pan prefetch, drawNow_ for tiles drawn in this frame.
     */
    private SrcOptions interpolateOpt_;
    private SrcOptions predictOpt_;
    private SrcOptions drawNow_;

    /**
     * Scratch rectangles reused by drawTile for the child and parent fallbacks, allocated only
     * when INTERPOLATE_TILES is set because only that branch touches them.
     */
    private RectF hasChildSrc_;
    private RectF hasChildDst_;

    private RectF hasParentSrc_;
    private RectF hasParentDst_;

    /**
     * Mutable comparator that getTiles retargets with set(), so a sort allocates no new
     * comparator.
     */
    private TilesComparator getTilesComparator_;
    private TilesComparator drawTilesComparator_;
    private RectCollision collision_;

    private DebugTileSource dummySrc_;

    public TileLayer(TileLayerOptions opts, ITileSource src, ICrs crs) {
        // TILE_SIZE, DEBUG and INTERPOLATE_TILES are read a few lines down, so the options are
        // applied before anything else.
        opts.setOptions(this);

        zoomProps_ = new TileZoomToPixels(TILE_SIZE, 2);
        crs_ = crs;

        // Starts halfway between the two show thresholds; with the MDPI preset that is (1.2 + 2.4)
        // / 2 = 1.8.
        scale_ = (MIN_SCALE_SHOW_NEXT + MAX_SCALE_SHOW_NEXT) / 2.0;

        zoom_ = MIN_ZOOM;
        deg_ = 0.0;

        src_ = src;
        src_.setLayer(this);

        if (DEBUG) {
            dummySrc_ = new DebugTileSource(TILE_SIZE);
        }

        collision_ = new RectCollision();

        if (INTERPOLATE_TILES) {
            hasChildDst_ = new RectF(0, 0, 0, 0);
            hasChildSrc_ = new RectF(0, 0, TILE_SIZE, TILE_SIZE);
            hasParentSrc_ = new RectF(0, 0, 0, 0);
            hasParentDst_ = new RectF(0, 0, TILE_SIZE, TILE_SIZE);
        }

        getTilesComparator_ = new TilesComparator(0, 0);
        drawTilesComparator_ = new TilesComparator(0, 0);

        interpolateOpt_ = new SrcOptions(false, false, false);
        predictOpt_ = new SrcOptions(true, false, true);
        drawNow_ = new SrcOptions(true, true, true);
    }

    @Override
    public final boolean pan(double dx, double dy) {
        // A rejected pan returns false at once and requests nothing.
        if (!super.pan(dx, dy)) {
            return false;
        }

        // Requests only tiles that would be visible one more step of the same offset away from
        // pos_ but are not visible now.
        if (PREDICT_PAN) {
            // TreeSet relies on Pixel.Long's own ordering to merge duplicate indices and to drop
            // the current ones through remove.
            TreeSet<Pixel.Long> diff = new TreeSet<Pixel.Long>();

            // The same frame as draw: the view in tile pixels at this zoom, before scale_.
            double width = view_.getWidth() / scale_;
            double height = view_.getHeight() / scale_;

            // Example: with s = 512, a turned offset of 10 pixels moves the position by 10 / 512,
            // about 0.0195 units.
            double s = zoomProps_.pixelsAtZoom(zoom_) * scale_;
            // As in pan: the offset is turned by deg_, and screen pixels become position units
            // through pixelsAtZoom * scale_. Panning right by dx moves the position left.
            IPoint p = transform(deg_, new Pixel.Double(dx, dy));
            Pixel.Double nextPos = new Pixel.Double(pos_.x() - p.x() / s, pos_.y() - p.y() / s);

            ArrayList<Pixel.Long> nextTiles = getTiles(
                    width,
                    height,
                    nextPos,
                    zoomProps_.pixelsAtZoom(zoom_),
                    deg_);

            for (Pixel.Long px : nextTiles)
                diff.add(px);

            ArrayList<Pixel.Long> currTiles = getTiles(
                    width,
                    height,
                    pos_,
                    zoomProps_.pixelsAtZoom(zoom_),
                    deg_);

            for (Pixel.Long px : currTiles)
                diff.remove(px);

            // Prefetch requests use predictOpt_; the returned tiles are not kept here.
            for (Pixel.Long px : diff)
                src_.getTile(px.x_, px.y_, zoom_, predictOpt_);
        }

        return true;
    }

    @Override
    public final boolean zoom(double zoom) {
        // Returns false when the base class rejects the zoom.
        if (!super.zoom(zoom)) {
            return false;
        }

        if (PREDICT_ZOOM) {

        }

        return true;
    }

    /**
     * Orders tile indices by Manhattan distance to a reference tile (x_, y_); for reference (5,
     * 5), (6, 5) at distance 1 sorts before (6, 6) at distance 2. Equal distances compare as 0,
     * and Collections.sort is stable, so such tiles keep their earlier order.
     */
    private class TilesComparator implements Comparator<Pixel.Long> {
        private long x_, y_;

        public TilesComparator(long x, long y) {
            x_ = x;
            y_ = y;
        }

        public TilesComparator set(long x, long y) {
            x_ = x;
            y_ = y;
            return this;
        }

        @Override
        public int compare(Pixel.Long lhs, Pixel.Long rhs) {
            long d1 = Math.abs(lhs.x_ - x_) + Math.abs(lhs.y_ - y_);
            long d2 = Math.abs(rhs.x_ - x_) + Math.abs(rhs.y_ - y_);

            if (d1 < d2)
                return -1;
            if (d1 > d2)
                return 1;
            return 0;
        }
    }

    /**
     * Draws tile (tx, ty) of the current zoom with its top-left corner at (px, py) in the frame
     * that draw sets up. Without a tile and without interpolation, the square is left empty.
     */
    public final void drawTile(Canvas canvas, float px, float py, long tx, long ty) {
        ITile tile = src_.getTile(tx, ty, zoom_, drawNow_);
        if (tile != null) {
            tile.draw(canvas, px, py);
        } else if (INTERPOLATE_TILES) {
            // try to get children
            boolean success = true;
            int z = zoom_;
            boolean hasChilds = true;
            // All four children at zoom_ + 1 must be present before any is drawn; child (i, j) has
            // index (2*tx + i, 2*ty + j).
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2; j++) {
                    if (src_.getTile(2 * tx + i, 2 * ty + j, z + 1, interpolateOpt_) == null) {
                        hasChilds = false;
                        break;
                    }
                }
            }

            if (hasChilds) {
                hasChildDst_.set(0, 0, 0, 0);
                hasChildSrc_.set(0, 0, TILE_SIZE, TILE_SIZE);
                for (int i = 0; i < 2 && success; i++) {
                    for (int j = 0; j < 2 && success; j++) {
                        // Each child fills one quarter: with TILE_SIZE 256, child i = 1, j = 0
                        // covers x 128 to 256 and y 0 to 128, shifted by (px, py), and its whole
                        // source rectangle is scaled down into it.
                        int x = i * TILE_SIZE / 2;
                        int y = j * TILE_SIZE / 2;
                        int x1 = x + TILE_SIZE / 2;
                        int y1 = y + TILE_SIZE / 2;

                        hasChildDst_.set(x + px, y + py, x1 + px, y1 + py);
                        // Fetched again because the check above kept no reference; a null here
                        // ends the child pass and falls through to the parents.
                        ITile bt = src_.getTile(2 * tx + i, 2 * ty + j, z + 1, interpolateOpt_);

                        if (bt == null) {
                            success = false;
                            break;
                        } else {
                            if (DEBUG) {
                                Paint pt = new Paint();
                                pt.setColor(Color.CYAN);
                                pt.setTextSize(20);
                                String t = String.valueOf(2 * tx + i) + ":" +
                                        String.valueOf(2 * ty + j) + ":" +
                                        String.valueOf(z + 1);
                                canvas.drawText(t, px + i * TILE_SIZE / 2, py + j * TILE_SIZE / 2, pt);
                            }

                            bt.draw(canvas, hasChildSrc_, hasChildDst_);
                        }
                    }
                }
                // The four children cover the whole tile, so no parent is drawn over them.
                if (success) {
                    return;
                }
            }

            // try to get some of parents
            hasParentSrc_.set(0, 0, 0, 0);
            // The parent crop is stretched over the full square of the missing tile.
            hasParentDst_.set(px, py, TILE_SIZE + px, TILE_SIZE + py);

            // Walks up at most three levels and never past zoom 0: level k uses s = 2^k, parent
            // (tx / s, ty / s) and crop cell (tx % s, ty % s). Example with TILE_SIZE 256, k = 1,
            // tx = 5, ty = 6: parent (2, 3), cell (1, 0), source rectangle 128..256 by 0..128.
            for (int k = 1, s = 2; k <= Math.min(zoom_, 3); k++, s *= 2) {
                ITile parent;
                if ((parent = src_.getTile(tx / s, ty / s, zoom_ - k, interpolateOpt_)) != null) {
                    long x = tx % s;
                    long y = ty % s;
                    long x1 = x * TILE_SIZE / s;
                    long y1 = y * TILE_SIZE / s;
                    long x2 = x1 + TILE_SIZE / s;
                    long y2 = y1 + TILE_SIZE / s;
                    hasParentSrc_.set(x1, y1, x2, y2);
                    parent.draw(canvas, hasParentSrc_, hasParentDst_);
                    if (DEBUG) {
                        Paint pt2 = new Paint();
                        pt2.setColor(Color.RED);
                        pt2.setTextSize(40);
                        canvas.drawText(String.valueOf(px) + ":" + String.valueOf(py) + ":" + String.valueOf(zoom_),
                                px, py + TILE_SIZE / 8, pt2);

                        Paint pt3 = new Paint();
                        pt3.setColor(Color.BLUE);
                        pt3.setTextSize(20);
                        canvas.drawText(String.valueOf(tx / 2) + ":" + String.valueOf(ty / 2) + ":" + String.valueOf(zoom_ - 1),
                                px, py + TILE_SIZE / 4, pt3);
                    }
                    // The nearest ancestor found is drawn; farther ones are not tried.
                    break;
                }
            }
        }

    }

    /**
     * Returns the index of every tile touched by a width-by-height view with its corner at c,
     * rotated by deg degrees, where c is turned into tile pixels by multiplying with scale; the
     * list comes sorted by distance from the middle of the index range.
     */
    protected final ArrayList<Pixel.Long> getTiles(double width, double height, Pixel.Double c, double scale, double deg) {
        double sin = Math.sin(Math.PI * deg / 180.0);
        double cos = Math.cos(Math.PI * deg / 180.0);

        // Columns are the corners (w, h), (w, 0) and (0, h) after rotation, row 0 holding x and
        // row 1 y; the fourth corner (0, 0) enters because m starts at zero.
        double[][] q = {
                {cos * width - sin * height, cos * width, -sin * height},
                {sin * width + cos * height, sin * width, cos * height}
        };

        // [codom][min/max]
        double[][] m = {{0, 0}, {0, 0}};

        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 3; j++) {
                m[i][0] = Math.min(m[i][0], q[i][j]);
                m[i][1] = Math.max(m[i][1], q[i][j]);
            }

        // [codom][min/max]
        long[][] t = {{0, 0}, {0, 0}};
        double[] p = {c.x() * scale, c.y() * scale};

        // Floor keeps negative pixels in negative tiles. Example at deg 0: width 800, height 600,
        // p = (1000, 300), TILE_SIZE 256 give x from 3 to 7 and y from 1 to 3, fifteen tiles.
        for (int d = 0; d < 2; d++)
            for (int j = 0; j < 2; j++)
                t[d][j] = (long) Math.floor((p[d] + m[d][j]) / TILE_SIZE);

        ArrayList<Pixel.Long> toGet = new ArrayList<Pixel.Long>();
        for (long x = t[0][0]; x <= t[0][1]; x++)
            for (long y = t[1][0]; y <= t[1][1]; y++)
                toGet.add(new Pixel.Long(x, y));

        // For that example the centre tile is (5, 2).
        long[] tc = {(t[0][0] + t[0][1]) / 2, (t[1][0] + t[1][1]) / 2};
        // sort tiles by distance from the central tile
        Collections.sort(toGet, getTilesComparator_.set(tc[0], tc[1]));

        return toGet;
    }

    /**
     * Two passes over the same visible tiles: collision registration and detection first, then the
     * tile drawing.
     */
    public final void draw(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        double s = zoomProps_.pixelsAtZoom(zoom_);
        // Width and height are divided by scale_ because tiles are laid out in unscaled tile
        // pixels and canvas.scale enlarges them below.
        ArrayList<Pixel.Long> toDraw = getTiles(
                w / scale_,
                h / scale_,
                pos_,
                s,
                deg_);

        // tx and ty end as the smaller of 0 and the least index; they cancel in ddx and ddy, which
        // equal x*TILE_SIZE - px and y*TILE_SIZE - py. Example: x = 4, px = 1000, TILE_SIZE 256
        // give 24.
        long tx = 0;
        long ty = 0;

        for (Pixel.Long pix : toDraw) {
            tx = Math.min(pix.x(), tx);
            ty = Math.min(pix.y(), ty);
        }

        double px = pos_.x() * s;
        double py = pos_.y() * s;

        double dx = tx * TILE_SIZE - px;
        double dy = ty * TILE_SIZE - py;

        for (Pixel.Long t : toDraw) {
            long x = t.x();
            long y = t.y();

            double ddx = dx + (x - tx) * TILE_SIZE;
            double ddy = dy + (y - ty) * TILE_SIZE;

            // Only tiles the source returns now take part in collision detection.
            ITile tile = src_.getTile(x, y, zoom_, drawNow_);
            if (tile != null) {
                tile.addObject(ddx, ddy, collision_);
            }
        }

        collision_.detect();

        // Cleared after detect so the next frame starts without this frame's objects.
        collision_.clear();

        // save and restore keep the rotation, about the canvas origin, and the scale from reaching
        // whatever draws on this canvas next.
        canvas.save();
        canvas.rotate((float) -deg_);
        canvas.scale((float) scale_, (float) scale_);

        for (Pixel.Long pix : toDraw) {
            double ddx = dx + (pix.x() - tx) * TILE_SIZE;
            double ddy = dy + (pix.y() - ty) * TILE_SIZE;
            drawTile(canvas, (float) ddx, (float) ddy, pix.x(), pix.y());
        }

        canvas.restore();
    }

    public String toDebugString() {
        String z = "zoom:" + Integer.toString(zoom_);
        String d = "deg:" + NumUtils.toString(deg_, 1);
        String s = "scale:" + NumUtils.toString(scale_, 3);
        String px = "px:" + NumUtils.toString(pos_.x(), 3);
        String py = "py:" + NumUtils.toString(pos_.y(), 3);
        return "Tile layer: " + TextUtils.join(" ", new String[]{z, d, s, px, py});
    }

    public final void notifyRedraw() {
        // Delegates to the controller set by setMapController.
        controller_.notifyRedraw();
    }

    @Override
    public final void setView(MapView view) {
        view_ = view;
    }

    public final void setMapController(MapController controller) {
        controller_ = controller;
    }

    public final void clearTiles() {
        src_.clearTiles();
    }
}
