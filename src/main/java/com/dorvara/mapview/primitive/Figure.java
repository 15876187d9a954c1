package com.dorvara.mapview.primitive;

import android.graphics.Canvas;

import com.dorvara.mapview.layer.PrimitivesLayer;

//Figure is everything that can be plotted on MapView
public interface Figure
{
  /**
   * Reference point of the figure, in the same coordinates it was built with.
   */
  public IPoint pos();
  
  public void draw(PrimitivesLayer primitivesLayer, Canvas can);
}
