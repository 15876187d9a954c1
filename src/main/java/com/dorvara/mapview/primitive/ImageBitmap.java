/*
 * Draws a bitmap centred on a point that the primitives layer converts to canvas coordinates.
 */
package com.dorvara.mapview.primitive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorvara.mapview.layer.PrimitivesLayer;

public class ImageBitmap implements Figure
{
  private Bitmap pic_;
  private IPoint pos_;
  private Paint pt_;

  public ImageBitmap(IPoint pos, Bitmap pic, Paint pt)
  {
    pos_ = pos;
    pic_ = pic;
    pt_ = pt;
  }

  public IPoint pos()
  {
    return pos_;
  }

  @Override
  public void draw(PrimitivesLayer primitivesLayer, Canvas can)
  {
    IPoint pos = primitivesLayer.toCanvas(pos_);
    // Shifts by half the bitmap size: width 32 and height 16 at canvas (100, 50) put the top-left
    // corner at (84, 42).
    float x = (float) (pos.x() - pic_.getWidth()/2.0);
    float y = (float) (pos.y() - pic_.getHeight()/2.0);
    can.drawBitmap(pic_, x, y, pt_);
  }
}
