/*
 * Makes tiles locally with no network access. Each tile is a new square ARGB_8888 bitmap, filled
 * with colored squares and labelled with its coordinates. Tiles go into an LRU cache keyed by
 * ITile.getHash, and clearTiles empties that cache.
 */
package com.dorvara.mapview.layer.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.LruCache;

import com.dorvara.mapview.layer.TileLayer;

/**
 * Extremely simple debug tile source - creates a very simple set of squares
 * from a rotating color palette. No network access etc... 
 * 
 */
public class DebugTileSource implements ITileSource {

    private int TILE_SIZE;
    /**
     * One canvas serves every tile: setBitmap points it at each new bitmap before drawing.
     */
    private Canvas canvas_;
    private LruCache<String, BitmapTile> tileCache_ ; 
    private Paint [] foregrounds_ = {makePaint(Color.YELLOW), 
            makePaint(Color.BLUE), makePaint(Color.GREEN), makePaint(Color.RED)};

    /**
     * Constructor using the size of a tile.
     * @param tileSize size of a tile (all assumed to be square).
     */
    public DebugTileSource(int tileSize) {
        TILE_SIZE = tileSize;
        canvas_ = new Canvas();
        // sizeOf is not overridden, so the LruCache counts entries and holds at most three tiles.
        tileCache_ = new LruCache<String, BitmapTile>(3);
    }

    @Override
    public BitmapTile getTile(long x, long y, long zoom, SrcOptions opts) {
        BitmapTile cached = null;
        String hash = ITile.getHash(x, y, zoom);
        
        if ((cached = tileCache_.get(hash)) != null) {
            return cached;
        } 
        
        Bitmap bm = null;
        // If allocation throws OutOfMemoryError, bm stays null, so nothing is cached and null is
        // returned. The next call for the same tile tries again.
        try {
            bm = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oome){
            Log.v("[ERROR]", "Out of memory");
        }
        
        BitmapTile tile = null;
        if (bm != null) {
            canvas_.setBitmap(bm);
            drawRandomTile(canvas_, x, y, TILE_SIZE, TILE_SIZE);
            tile = new BitmapTile(x, y, zoom, bm); 
            tileCache_.put(hash, tile);
        }
        return tile;
    }

	public void setLayer(TileLayer layer) {
	}

	@Override
	public void clearTiles() {
		tileCache_.evictAll();
	}
	
	private void drawRandomTile(Canvas canvas, long x, long y, int width, int height) {
	    // The outer color index is (|x| + |y|) mod 4 and the inner one is the next index. For x=2,
	    // y=-3: 5 mod 4 = 1 gives BLUE, and 6 mod 4 = 2 gives GREEN.
	    Paint squareColor = foregrounds_[(int) (Math.abs(x) + Math.abs(y)) % foregrounds_.length];
        Paint inner = foregrounds_[(int) (Math.abs(x) + Math.abs(y) + 1) % foregrounds_.length];
        canvas.drawRect(0, 0, height, width, squareColor);
        // The inner square is inset 10 pixels on each side, so the outer color shows as a border.
        canvas.drawRect(10, 10, height - 10, width - 10, inner);
        Paint pt = new Paint();
	    pt.setColor(Color.DKGRAY);
	    pt.setTextAlign(Paint.Align.CENTER);
	    pt.setFakeBoldText(true);
	    pt.setTextSize(40);
	    pt.setAntiAlias(true);
	    // The "x:y" label is centred horizontally on the point (40, 40).
	    canvas.drawText(String.valueOf(x) + ":" + String.valueOf(y), 40, 40, pt);
	}
	
	private Paint makePaint(int color) {
	    Paint p = new Paint();
        p.setColor(color);
        return p;
	}
}
