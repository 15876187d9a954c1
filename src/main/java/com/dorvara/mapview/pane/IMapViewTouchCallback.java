/*
 * Touch callbacks carrying a position, each returning a boolean; BubbleMarkerOverlay leaves all
 * four to its subclasses.
 */
package com.dorvara.mapview.pane;

import com.dorvara.mapview.primitive.Pixel;

public interface IMapViewTouchCallback
{
  public boolean onSingleTapUp (Pixel.Double pos);
  
  public boolean onLongPress (Pixel.Double pos);
  
  public boolean onShowPress (Pixel.Double pos);
  
  public boolean onDoubleTap (Pixel.Double pos);
}
