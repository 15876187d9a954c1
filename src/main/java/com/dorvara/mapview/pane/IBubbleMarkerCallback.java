/*
 * Argument-free gesture callbacks that a BubbleMarker receives from its gesture detector.
 */
package com.dorvara.mapview.pane;

public interface IBubbleMarkerCallback
{
  public void onSingleTapUp();

  public void onLongPress();

  public void onShowPress();

  public void onDoubleTap();
}
