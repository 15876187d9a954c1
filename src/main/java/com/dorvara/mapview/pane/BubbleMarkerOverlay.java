/*
 * Keeps a sorted set of bubble markers as child views of a map view and repositions each one from
 * its global position when notifyRedraw runs. setMapController and setView must be called first:
 * add and notifyRedraw use the controller, and add and remove use the view. The four touch
 * callbacks are left to subclasses.
 */
package com.dorvara.mapview.pane;

import com.dorvara.mapview.MapController;
import com.dorvara.mapview.MapView;
import com.dorvara.mapview.layer.ILayerDrawable;
import com.dorvara.mapview.layer.ILayerMapControllerNotifiable;
import com.dorvara.mapview.layer.ILayerViewNotifiable;
import com.dorvara.mapview.primitive.IPoint;

import java.util.TreeSet;

public abstract class BubbleMarkerOverlay implements IMapViewTouchCallback,
                                                      ILayerViewNotifiable,
                                                      ILayerMapControllerNotifiable,
                                                      ILayerDrawable
{
  protected MapView view_;
  protected MapController map_;
  /**
   * Ordered by global position; markers at the same position are all stored.
   */
  protected TreeSet<BubbleMarker> markers_;

  public BubbleMarkerOverlay()
  {
    markers_ = new TreeSet<BubbleMarker>();
  }

  public BubbleMarker add(BubbleMarker marker)
  {
    // The canvas position is set before the view is attached, so setCanvasPos defers placement
    // until the first layout pass.
    marker.setCanvasPos(map_.toCanvas(marker.getGlobalPos()));
    marker.setOnTouchListener(marker);
    marker.setPane(this);
    view_.addView(marker);
    markers_.add(marker);
    map_.notifyRedraw();
    return marker;
  }

  public void remove(BubbleMarker marker)
  {
    // Set lookups go through compareTo: the position, then the marker itself.
    if(markers_.contains(marker))
    {
      markers_.remove(marker);
    }
    // The view is detached even when the marker was not found in the set.
    view_.removeView(marker);
  }

  @Override
  public void notifyRedraw()
  {
    // Converts each stored global position to canvas coordinates and re-anchors its marker there.
    for(BubbleMarker bubbleMarker : markers_)
    {
      IPoint px = map_.toCanvas(bubbleMarker.getGlobalPos());
      bubbleMarker.setCanvasPos(px);
    }
  }

  @Override
  public void setMapController(MapController map)
  {
    map_ = map;
  }

  @Override
  public void setView(MapView view)
  {
    view_ = view;
  }
}
