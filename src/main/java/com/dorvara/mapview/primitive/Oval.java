/*
 * Draws an ellipse inscribed in the rectangle spanned by two corner points, converting both
 * corners to canvas coordinates on each draw.
 */
package com.dorvara.mapview.primitive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dorvara.mapview.layer.PrimitivesLayer;

public class Oval  implements Figure
{
  private IPoint leftTop_;
  private IPoint rightBottom_;
  private Paint pt_;

  public Oval(IPoint leftTop, IPoint rightBottom, Paint pt)
  {
    leftTop_ = leftTop;
    rightBottom_ = rightBottom;
    pt_ = pt;
  }

  public IPoint pos()
  {
    // Centre of the corner rectangle, for example corners (0, 0) and (4, 2) give (2, 1).
    double x = leftTop_.x() + rightBottom_.x();
    double y = leftTop_.y() + rightBottom_.y();
    return new Pixel.Double(x/2.0, y/2.0);
  }

  @Override
  public void draw(PrimitivesLayer primitivesLayer, Canvas can)
  {
    IPoint leftTop = primitivesLayer.toCanvas(leftTop_);
    IPoint rightBottom = primitivesLayer.toCanvas(rightBottom_);

    // The converted corners are used as given, without reordering into left/top and right/bottom.
    RectF myRectF = new RectF((float)leftTop.x(), (float)leftTop.y(), (float)rightBottom.x(), (float)rightBottom.y());
    can.drawOval(myRectF, pt_);
  }
}
