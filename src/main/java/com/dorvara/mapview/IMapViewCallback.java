package com.dorvara.mapview;

/**
 * Interface for map view callback
 */
public interface IMapViewCallback {

    /**
     * Called after the view is flagged ready and a redraw has been posted.
     */
    public void onNotifyReady();

    public void onNotifyError(String msg);

}
