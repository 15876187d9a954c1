/*
 * Supplies SVG tiles keyed by ITile.getHash, from an LRU cache of up to 100 tiles or, on a miss
 * with requests allowed, through a Volley GET for the SVG text. Responses are parsed and turned
 * into SvgTile objects on a single worker thread, so tiles are built one at a time and off the
 * response thread. Each new tile goes into the cache, and when notify is set and the tile's zoom
 * matches the layer's zoom, the layer is asked to redraw. inProgress_ records pending hashes per
 * zoom level to block duplicate requests and to cap each level at 30 pending. Because a notifying
 * response reads layer_, setLayer must be called before such responses arrive.
 */
package com.dorvara.mapview.layer.tile;

import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caverock.androidsvg.SVG;
import com.dorvara.mapview.layer.TileLayer;
import com.dorvara.mapview.layer.network.IUrlRewrite;
import com.dorvara.util.network.RequestTool;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SvgTileSource implements ITileSource {
    /**
     * Upper bound on pending requests per zoom level.
     */
    private static final int MAX_IN_PROGRESS = 30;
    private static final int MAX_IN_CACHE = 100;

    private LruCache<String, SvgTile> tileCache_;

    /**
     * Maps a zoom level to the hashes of tiles requested and not yet finished; the Boolean values
     * only mark presence.
     */
    private ConcurrentHashMap<Long, ConcurrentHashMap<String, Boolean>> inProgress_;

    private TileLayer layer_;
    private IUrlRewrite urlRewrite_;

    private ExecutorService execService_;

    public SvgTileSource(IUrlRewrite urlRewrite) {
        // Tiles leaving the cache through eviction, replacement or evictAll have their bitmaps
        // freed by recycle.
        tileCache_ = new LruCache<String, SvgTile>(MAX_IN_CACHE) {
            @Override
            protected void entryRemoved(boolean evicted, String key, SvgTile oldValue, SvgTile newValue) {
                oldValue.recycle();
            }
        };

        urlRewrite_ = urlRewrite;
        inProgress_ = new ConcurrentHashMap<Long, ConcurrentHashMap<String, Boolean>>();

        // One worker thread, so SVG parsing and tile construction never run in parallel.
        execService_ = Executors.newFixedThreadPool(1);
    }

    /**
     * Returns the cached tile, or null; null is also returned while a request is pending, when the
     * zoom cap is reached, or when request is false.
     */
    public ITile getTile(final long x, final long y, final long z, SrcOptions opts) {
        boolean force = opts.getForce();
        boolean notify = opts.getNotify();
        boolean request = opts.getRequest();

        final String tileHash = ITile.getHash(x,y,z);

        ITile cachedTile = null;
        if ((cachedTile = tileCache_.get(tileHash)) == null) {
            if (request) {

                // Creates this zoom level's pending set on its first request.
                if (!inProgress_.containsKey(z)) {
                    inProgress_.put(z, new ConcurrentHashMap<String, Boolean>());
                }

                // Requests at zoom z forget the pending entries of levels z-1 and z+1, which frees
                // their slots; those responses still build and cache their tiles, and their later
                // remove finds nothing.
                if (inProgress_.containsKey(z - 1)) {
                    inProgress_.get(z - 1).clear();
                }

                if (inProgress_.containsKey(z + 1)) {
                    inProgress_.get(z + 1).clear();
                }

                // Sends a request only if this hash is not already pending and the level has fewer
                // than 30 pending.
                if (!inProgress_.get(z).containsKey(tileHash)
                    && inProgress_.get(z).size() < MAX_IN_PROGRESS) {

                    inProgress_.get(z).put(tileHash, true);

                    StringRequest stringRequest = new StringRequest(Request.Method.GET,
                            urlRewrite_.buildURL(x, y, z, force),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(final String body) {
                                    // Parsing and tile building are moved onto the worker thread.
                                    execService_.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            SVG svg = null;
                                            try {
                                                svg = SVG.getFromString(body);

                                            } catch (Exception e) {
                                                // An unparsable body is logged and nothing is
                                                // cached.
                                                Log.v("[SVG PARSER]", "Wrong svg format:" + body, e);
                                            }

                                            if (svg != null) {
                                                SvgTile tile = new SvgTile(x, y, z, svg);
                                                tileCache_.put(tileHash, tile);

                                                if (notify && z == layer_.zoom()) {
                                                    layer_.notifyRedraw();
                                                }
                                            }

                                            // The pending mark is cleared whether or not parsing
                                            // worked, so a later getTile can request the tile
                                            // again.
                                            inProgress_.get(z).remove(tileHash);
                                        }
                                    });
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Log.v("[" + getClass().toString() + "]", "Couldn't load image: " + volleyError.toString());
                            // Failed requests also clear their mark, which allows a retry.
                            inProgress_.get(z).remove(tileHash);
                        }
                    });

                    RequestTool.getRequestQueue().add(stringRequest);
                }
            }
        } else {
            return cachedTile;
        }

        return null;
    }

    @Override
    public void setLayer(TileLayer layer) {
        layer_ = layer;
    }

    @Override
    public void clearTiles() {
        // Every removed tile passes through entryRemoved and is recycled.
        tileCache_.evictAll();
    }
}
