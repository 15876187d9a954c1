/*
 * Renders an SVG once, at construction, through a Canvas subclass that catches only its text
 * calls, turning each label into its own ARGB bitmap (a TextPatch) placed in tile coordinates.
 * Repeated drawTextOnPath calls with the same text and path centre draw into one bitmap. A change
 * of text or path starts a new bitmap, and the pending one is flushed when rendering ends.
 * addObject registers each patch's rectangle, shifted by the tile's offset, with a collision
 * detector, which can deactivate the patch through notifyCollision. The draw method that takes
 * offsets then blits only the active patches.
 */
package com.dorvara.mapview.layer.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.dorvara.mapview.layer.collision.ICollisionNotifiable;
import com.dorvara.mapview.layer.collision.IRectCollisionDetect;

import java.util.ArrayList;
import java.util.LinkedList;

public class SvgTile extends ITile {
    private long x_, y_, z_;
    /**
     * Scratch canvas pointed at the current path bitmap; it is set to null at the end of the
     * constructor, so it is only usable while the SVG is being rendered.
     */
    private Canvas inner_;

    /**
     * Created on first use by getCache and shared by all patches of this tile.
     */
    private RectCache cache_;

    /**
     * Scratch bounds for samePath, allocated in the constructor before rendering starts so that
     * samePath never sees them null.
     */
    private RectF r1_;
    private RectF r2_;
    private final float EPS = 0.001f;
    private RectCache getCache() {
        if (cache_ == null) {
            cache_ = new RectCache();
        }

        return cache_;
    }

    /**
     * Pool of Rect objects: get hands back a pooled rect, or a new zeroed one when the pool is
     * empty, and put pushes to the front, so reuse is last-in first-out.
     */
    class RectCache {
        private LinkedList<Rect> obj_;

        public RectCache() {
            obj_ = new LinkedList<Rect>();
        }

        public Rect get() {
            Rect curr = new Rect(0, 0, 0, 0);
            if (obj_.size() == 0) {
                return curr;
            }

            curr = obj_.getFirst();
            obj_.removeFirst();

            return curr;
        }

        public void put(Rect rect) {
            obj_.push(rect);
        }
    }

    /**
     * One captured label bitmap with its top-left offset in tile coordinates; the collision
     * detector switches it off through notifyCollision.
     */
    class TextPatch implements ICollisionNotifiable {
        private float dx_;
        private float dy_;
        private float opacity_ = 0;

        private Bitmap bm_;
        private Rect rect_;

        /**
         * Starts true; only notifyCollision changes it, and nothing here turns it back on.
         */
        private boolean active_ = true;

        public TextPatch(float dx, float dy, Bitmap bm) {
            dx_ = dx;
            dy_ = dy;
            bm_ = bm;
        }

        /**
         * Returns the rect to the pool only if rect() has been called at least once.
         */
        public void recycle() {
            bm_.recycle();
            if (rect_ != null) {
                getCache().put(rect_);
            }
        }

        public float x() {
            return dx_;
        }

        public float y() {
            return dy_;
        }

        /**
         * Takes a rect from the pool on every call and trims a quarter of the bitmap height from
         * the top and bottom while keeping the full width; for example, a 40x20 bitmap at (10,30)
         * gives ty=5 and the rect (10,35,50,45).
         */
        public Rect rect() {
            rect_ = getCache().get();

            int ix = (int)dx_;
            int iy = (int)dy_;

            int tx = 0, ty = bm_.getHeight() / 4;
            rect_.set(ix + tx, iy + ty, ix + bm_.getWidth() - tx, iy + bm_.getHeight() - ty);
            return rect_;
        }

        public float getOpacity () {
            opacity_ += 76.8f;
            opacity_ = Math.min(opacity_, 256);
            return 256;
        }

        public Bitmap bitmap() {
            return bm_;
        }

        public boolean isActive() {
            return active_;
        }

        @Override
        public void notifyCollision() {
            active_ = false;
        }
    }

    ArrayList<TextPatch> patch_;

    private Path prevPath_;
    private String prevText_;
    private Bitmap prevBitmap_;

    /**
     * Compares only the centres of the two bounding boxes, within EPS; a null on either side
     * returns false, so the first text on a path always starts a new bitmap.
     */
    private boolean samePath(Path p1, Path p2) {
        if (p1 == null || p2 == null) {
            return false;
        }

        p1.computeBounds(r1_, true);
        p2.computeBounds(r2_, true);

        float dx = Math.abs(r1_.centerX() - r2_.centerX());
        float dy = Math.abs(r1_.centerY() - r2_.centerY());

        return dx < EPS && dy < EPS;
    }

    public SvgTile(long x, long y, long z, SVG svg) {
        x_ = x;
        y_ = y;
        z_ = z;

        // Shared with the anonymous canvas and the final flush; they keep the bounds of the last
        // text and path that started a bitmap, which is what each flush uses for placement.
        final Rect rect = new Rect();
        final RectF pathRect = new RectF();
        Matrix mat = new Matrix();

        r1_ = new RectF();
        r2_ = new RectF();

        inner_ = new Canvas();
        patch_ = new ArrayList<TextPatch>();

        // Collects the text drawn by the SVG renderer into separate bitmaps (text patches)
        Canvas canvas = new Canvas() {
            // Called by the SVG renderer for text along a path.
            @Override
            public void drawTextOnPath(String text, Path path, float x, float y, Paint paint) {
                if (!text.isEmpty()) {
                    // The previous bitmap is flushed before rect and pathRect are recomputed, so
                    // its patch is placed with its own bounds, not the new ones.
                    if (!samePath(path, prevPath_) || !text.equals(prevText_)) {
                        if (prevBitmap_ != null) {
                            patch_.add(new TextPatch(pathRect.left - rect.height(),
                                    pathRect.top - rect.height(),
                                    prevBitmap_));
                        }

                        paint.getTextBounds(text, 0, text.length(), rect);
                        path.computeBounds(pathRect, true);

                        // Sized to the path bounds plus a margin of one text height on each side;
                        // for example, path bounds of 100x20 with a text height of 12 give 124x44.
                        prevBitmap_ = Bitmap.createBitmap((int)pathRect.width() + 2 * rect.height(),
                                (int)pathRect.height() + 2 * rect.height(),
                                Bitmap.Config.ARGB_8888);
                        prevPath_ = path;
                        prevText_ = text;
                    }

                    mat.reset();
                    // Moves the path in place so that its bounds' left/top land at (h,h) inside
                    // the bitmap, where h is the text height.
                    mat.postTranslate(-pathRect.left + rect.height(), -pathRect.top + rect.height());
                    path.transform(mat);

                    inner_.setBitmap(prevBitmap_);
                    inner_.drawColor(0);
                    inner_.drawTextOnPath(text, path, x, y, paint);

                    mat.reset();
                    // The inverse shift gives the renderer back its path unchanged, and keeps
                    // prevPath_ in original coordinates for the next samePath check.
                    mat.postTranslate(pathRect.left - rect.height(), pathRect.top - rect.height());
                    path.transform(mat);
                }
            }

            // Each plain text call gets its own bitmap, sized to the text bounds and drawn with
            // its baseline at the bottom edge; the patch sits at y minus the height, so for y=50
            // and a height of 12 its top is at 38.
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (!text.isEmpty()) {
                    paint.getTextBounds(text, 0, text.length(), rect);
                    Bitmap bm = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(bm);
                    c.drawColor(0);
                    c.drawText(text, 0, rect.height(), paint);
                    patch_.add(new TextPatch(x, y - rect.height(), bm));
                }
            }
        };

        // Rendering runs the overrides above synchronously, filling patch_ before the constructor
        // continues.
        svg.renderToCanvas(canvas);

        // The last path bitmap is never followed by a differing call, so it is flushed here.
        if (prevBitmap_ != null) {
            patch_.add(new TextPatch(pathRect.left - rect.height(),
                                     pathRect.top - rect.height(),
                                     prevBitmap_));
        }

        // Per-render state is cleared, and inner_ set to null, so the capture canvas cannot be
        // used after construction.
        prevBitmap_ = null;
        prevText_ = null;
        prevPath_ = null;
        inner_ = null;
    }

    @Override
    public void draw(Canvas toCanvas, RectF clip, RectF bounds) {

    }

    /**
     * Frees every patch bitmap; the tile should not be drawn after this.
     */
    public void recycle() {
        for (TextPatch p : patch_) {
            p.recycle();
        }
    }

    /**
     * For each patch, takes a fresh pooled rect and shifts it by dx/dy truncated to int (256.7
     * becomes 256) before handing it to the detector with the patch.
     */
    @Override
    public void addObject(double dx, double dy, IRectCollisionDetect detect) {
        for (TextPatch patch : patch_) {
            Rect r = patch.rect();

            int ix = (int)dx;
            int iy = (int)dy;

            r.set(r.left + ix, r.top + iy, r.right + ix, r.bottom + iy);
            detect.addObject(patch, r);
        }
    }

    /**
     * Draws only the active patches, inside a save/restore so the translation does not leak to the
     * caller's canvas.
     */
    @Override
    public void draw(Canvas onCanvas, float dx, float dy) {
        onCanvas.save();
        onCanvas.translate(dx, dy);

        for (TextPatch p : patch_) {
            if (p.isActive()) {
                onCanvas.drawBitmap(p.bitmap(), p.x(), p.y(), null);
            }
        }

        onCanvas.restore();
    }
}
