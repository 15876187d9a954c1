package com.dorvara.mapview.layer.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.network.IUrlRewrite;
import com.dorvara.util.Utils;
import com.dorvara.util.network.RequestTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  Easiest implementation of a Tile source, Encapsulates getting the bitmap of
 *  a tile from the web. Basically a middle-man for using Volley and thread pool.
 * 
 */
public class BitmapTileSource implements ITileSource {

	/** Number of tiles kept in memory. */
	private static final int MAX_IN_CACHE = 100;
	/**
	 * Per-zoom cap on pending fetches. Once it is reached, getTile returns null without
	 * requesting.
	 */
	private static final int MAX_IN_PROGRESS = 30;
	private IUrlRewrite urlRewrite_;
	/**
	 * Per zoom, the hashes of tiles that were requested and not yet finished. Both levels are
	 * concurrent because response and decode threads read them and remove entries.
	 */
	private ConcurrentHashMap<Long, ConcurrentHashMap<String, Boolean>> inProgress_;
	private ExecutorService execService_;
	/** In-memory cache of loaded tiles. */
	private LruCache<String, BitmapTile> tileCache_ = new LruCache<String, BitmapTile>(MAX_IN_CACHE) {
		@Override
		// Bitmaps of removed tiles are kept so later decodes can reuse them.
		protected void entryRemoved(boolean evicted, String key, BitmapTile oldValue, BitmapTile newValue) {
		    if (Utils.hasHoneycomb()) {
		        reuseBitmap_.add(new SoftReference<Bitmap>(oldValue.getBitmap()));
		    }
		}
	};
	private TileLayer layer_;

    // An example of using Android's reuseBitmap feature. The main problem here
    // is that there is lack of support for Android versions older than 
    // Honeycomb (3.0.0).
    private Set<SoftReference<Bitmap>> reuseBitmap_;

	/** Encapsulation of the portion of the reply that relates to the byte
	 * returned by the HTTP reply.
	 */ 
	class ByteResponse {
		private byte[] data_;

		public ByteResponse(byte[] data) {
			data_ = data;
		}

		public byte[] getData() {
			return data_;
		}
	}

	/** Encapsulation of the portion of the request that relates to the byte
	 * part of the request - parses correctly.
	 */ 
	class ByteRequest extends Request<ByteResponse> {
		private final Response.Listener<ByteResponse> mListener;

		public ByteRequest(int method, String url,
				Response.Listener<ByteResponse> listener, Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
		}

		public ByteRequest(String url, Response.Listener<ByteResponse> listener,
				Response.ErrorListener errorListener) {
			this(Request.Method.GET, url, listener, errorListener);
		}

		@Override
		protected void deliverResponse(ByteResponse response) {
			mListener.onResponse(response);
		}

		@Override
		protected Response<ByteResponse> parseNetworkResponse(
				NetworkResponse response) {
			ByteResponse result = new ByteResponse(response.data);
			return Response.success(result,
					HttpHeaderParser.parseCacheHeaders(response));
		}
	}


	public BitmapTileSource(IUrlRewrite urlRewrite) {
		urlRewrite_ = urlRewrite;
		inProgress_ = new ConcurrentHashMap<Long, ConcurrentHashMap<String, Boolean>>();
		if (Utils.hasHoneycomb()) {
		    reuseBitmap_ = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		// Two threads decode responses off the Volley delivery thread.
		execService_ = Executors.newFixedThreadPool(2);
	}

	public void setLayer(TileLayer layer) {
		layer_ = layer;
	}

	@Override
	public void clearTiles() {
		tileCache_.evictAll();
	}

    /**
     * Only mutable bitmaps can be reused as inBitmap, so decodes are made mutable.
     */
    private void addInBitmapOptions(BitmapFactory.Options options) {
        options.inMutable = true;
        Bitmap inBitmap = getBitmapFromReusableSet(options);
        if (inBitmap != null) {
            options.inBitmap = inBitmap;
        }
    }

    // Takes a reusable bitmap matching the decode options out of the set,
    // dropping stale entries on the way.
    private Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (reuseBitmap_ != null && !reuseBitmap_.isEmpty()) {
            synchronized (reuseBitmap_) {
                final Iterator<SoftReference<Bitmap>> iterator = reuseBitmap_.iterator();
                Bitmap item;

                while (iterator.hasNext()) {
                    item = iterator.next().get();
                    // Cleared references and immutable bitmaps are dropped. A match is removed so
                    // that no two decodes get the same bitmap.
                    if (null != item && item.isMutable()) {
                        if (canUseForInBitmap(item, options)) { 
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Needs the exact width and height from the bounds pass, and no subsampling.
     */
    private boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
            return candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
    }

	/**
	 * Copies into a new bitmap of the same size in the given config, leaving the original
	 * untouched.
	 */
	private Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
		Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
		Canvas canvas = new Canvas(convertedBitmap);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return convertedBitmap;
	}

	/**
	 * Returns the cached tile, or null while a fetch is started or pending. With request false it
	 * is a cache-only lookup.
	 */
	public BitmapTile getTile(final long x, final long y, final long z, SrcOptions opts)  {
		boolean force = opts.getForce();
		final boolean notify = opts.getNotify();
		boolean request = opts.getRequest();
		final String tileHash = ITile.getHash(x, y, z);
		BitmapTile cachedTile = null;

		if ((cachedTile = tileCache_.get(tileHash)) != null || !request) {
			return cachedTile;
		}
		
		if (!inProgress_.containsKey(z)) {
			inProgress_.put(z, new ConcurrentHashMap<String, Boolean>(MAX_IN_PROGRESS));
		}

		/** Cancel the pending requests of the neighbouring zoom levels
		 * (zoom - 1 and zoom + 1).
		 */
		if (inProgress_.containsKey(z - 1)) {
			inProgress_.get(z - 1).clear();
		}
		if (inProgress_.containsKey(z + 1)) {
			inProgress_.get(z + 1).clear();
		}

		// Duplicate requests and requests over the cap get null, so the caller has to ask again
		// later.
		if (inProgress_.get(z).containsKey(tileHash) || 
				inProgress_.get(z).size() >= MAX_IN_PROGRESS) { 
			return null;
		}

		inProgress_.get(z).put(tileHash, true);
		
            
		RequestTool.getRequestQueue().add(new ByteRequest(Request.Method.GET,
				urlRewrite_.buildURL(x, y, z, force), new Response.Listener<ByteResponse>() {
			@Override
			public void onResponse(final ByteResponse response) {
			
			    execService_.submit(new Runnable() {
			        public void run() {
			            // The first pass reads only the dimensions, so a reusable bitmap of the
			            // same size can be chosen.
			            BitmapFactory.Options decodeBounds = new BitmapFactory.Options();
			            decodeBounds.inJustDecodeBounds = true;
			            Bitmap bm;

			            BitmapFactory.decodeByteArray(response.getData(), 
			                    0, response.getData().length, decodeBounds);

			            BitmapFactory.Options opt = new BitmapFactory.Options();
			            opt.outHeight = decodeBounds.outHeight;
			            opt.outWidth = decodeBounds.outWidth; 
			            opt.inSampleSize = 1;
			            addInBitmapOptions(opt);	
			            bm = BitmapFactory.decodeByteArray(response.getData(), 
			                    0, response.getData().length, opt); 
			            if (bm == opt.inBitmap) {
			                Log.v("[REUSING BITMAP]", "Reused");
			            } 

			            // A tile that failed to decode is not cached.
			            if (bm != null) {
			                BitmapTile bt = new BitmapTile(x, y, z, bm);
			                tileCache_.put(tileHash, bt);
			                // Redraw only if the layer is still at this tile's zoom.
			                if (notify && z == layer_.zoom()) {
			                    layer_.notifyRedraw();
			                }
			            }
			            // Removed whether or not decoding succeeded, so a failed tile can be
			            // requested again.
			            inProgress_.get(z).remove(tileHash);
			        }
			    });
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.v("[" + this.getClass().toString() + "]", "Couldn't load image: " + volleyError.toString());
				// Clearing the pending mark lets the tile be retried on a later getTile.
				inProgress_.get(z).remove(tileHash);
			}
		}));
		return null;
	}
	
	/**
	 * Writes a PNG named by the tile hash, for example "3-5-4.png". PNG is lossless, so the
	 * quality value does not matter. IO errors are printed and swallowed.
	 */
	public void serializeTile(int x, int y, int z, Bitmap bm) {
		try {
			String hash = BitmapTile.getHash(x, y, z);
			File file = new File("/mnt/sdcard/Sputnik/" + hash + ".png");
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	} 
	
	
	/**
	 * The copy is mutable ARGB_8888, whatever the source config is.
	 */
	public Bitmap copyBitmap(Bitmap bm) {
		return bm.copy(Bitmap.Config.ARGB_8888, true);
	}
}
