/*
 * Draws line segments between points converted to canvas coordinates, reusing one float buffer
 * sized once from the copied point list.
 */
package com.dorvara.mapview.primitive;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvara.mapview.layer.PrimitivesLayer;

import java.util.ArrayList;

public class Line implements Figure
{
  private ArrayList<IPoint> points_;
  /**
   * Holds x and y pairs in point order, refilled on each draw.
   */
  float[] pos_;
  private Paint pnt_;

  public Line(ArrayList<IPoint> points, Paint pt)
  {
    points_ = new ArrayList<IPoint>(points);
    pos_ = new float[points_.size() * 2];
    pnt_ = pt;
  }

  public IPoint pos()
  {
    // Returns the first point, so the list must not be empty.
    return points_.get(0);
  }

  @Override
  public void draw(PrimitivesLayer primitivesLayer, Canvas can)
  {
    IPoint pos = null;

    for(int i = 0; i < points_.size(); i++)
    {
      pos = primitivesLayer.toCanvas(points_.get(i));
      pos_[i*2] = (float)pos.x();
      pos_[i*2+1] = (float)pos.y();
    }

    // drawLines reads four floats per segment, so points 0–1, 2–3 and so on form separate
    // segments, and an odd last point is not drawn.
    can.drawLines(pos_, pnt_);
  }
}
