/*
 * Draws a circle, filled or stroked according to its Paint, around a point that the primitives
 * layer converts to canvas coordinates.
 */
package com.dorvara.mapview.primitive;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvara.mapview.layer.PrimitivesLayer;

public class Circle implements Figure
{
  private Paint pt_;
  private double r_;
  private IPoint pos_;

  public Circle(IPoint pos, double r, Paint pt)
  {
    pos_ = pos;
    r_ = r;
    pt_ = pt;
  }

  public IPoint pos()
  {
    return pos_;
  }

  @Override
  public void draw(PrimitivesLayer primitivesLayer, Canvas canvas)
  {
    IPoint figPos = primitivesLayer.toCanvas(pos_);
    // Only the centre is converted; the radius is passed through unchanged in canvas units.
    canvas.drawCircle((float) figPos.x(), (float) figPos.y(), (float)r_, pt_);
  }
}
