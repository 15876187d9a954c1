package com.dorvara.mapview.layer.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dorvara.mapview.layer.collision.IRectCollisionDetect;

/**
 *  Tile that encapsulates a bitmap. This is the most basic tile type that can
 * be given to map so it can draw in.
 * 
 */
public class BitmapTile extends ITile {
	
    Bitmap img_;
    private Rect rect_;
	private long x_;
	private long y_;
	private long z_;

	BitmapTile(long x, long y, long z, Bitmap bm) {
		rect_ = new Rect(0,0,0,0);
		img_ = bm;
	    x_ = x;
	    y_ = y;
	    z_ = z;
	}

	@Override
	public void draw(Canvas canvas, float dx, float dy) {
		canvas.drawBitmap(img_, dx, dy, null);
	}

	@Override
	public void draw(Canvas canvas, RectF src, RectF dst) {
	    // rect_ is reused as scratch for the rounded source bounds, so each draw avoids an
	    // allocation.
	    src.round(rect_);
	    canvas.drawBitmap(img_, rect_, dst, null);
	}

	/**
	 * Tiles add no rectangles, so they never take part in collision detection.
	 */
	@Override
	public void addObject(double dx, double dy, IRectCollisionDetect detect) {
		// Ignore object collisions on a tile.
	}
	
	public Bitmap getBitmap() {
		return img_;
	}
}
