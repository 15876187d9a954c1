/*
 * Draws a closed polygon through points converted to canvas coordinates, and computes its centroid
 * once in the constructor from the original coordinates. One Path object is reset and rebuilt on
 * every draw.
 */
package com.dorvara.mapview.primitive;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dorvara.mapview.layer.PrimitivesLayer;

import java.util.ArrayList;

public class Polygon implements Figure
{
  private ArrayList<IPoint> points_;
  private Paint pt_;
  private IPoint center_;
  private Path p_;

  public Polygon(ArrayList<IPoint> points, Paint pt)
  {
    points_ = new ArrayList<IPoint>(points);
    
    p_ = new Path();
    p_.reset();
    
    pt_ = pt;
    
    // signed area and centroid (shoelace formula)
    double a = 0;
    
    int n = points_.size();

    for(int i = 0; i < points_.size(); i++)
    {
      // j wraps from the last vertex back to the first, closing the ring.
      int j = i+1 == n ? 0 : i+1;
      
      a += points_.get(i).x()*points_.get(j).y() - 
           points_.get(j).x()*points_.get(i).y();
    }

    // Half the shoelace sum is the signed area; for the square (0,0), (2,0), (2,2), (0,2) the sum
    // is 8 and a is 4.
    a /= 2;

    double x = 0;
    double y = 0;

    for(int i = 0; i < points_.size(); i++)
    {
      int j = i+1 == n ? 0 : i+1;
      
      double t = points_.get(i).x()*points_.get(j).y() - 
        points_.get(j).x()*points_.get(i).y();
      
      x += (points_.get(i).x() + points_.get(j).x())*t;
      y += (points_.get(i).y() + points_.get(j).y())*t;
    }

    // Dividing by 6a gives the centroid, so the square's sums of 24 give (1, 1). With fewer than
    // three points, or all points on a line, a is 0 and the coordinates come out NaN or infinite.
    center_ = new Pixel.Double(x / (6 * a), y / (6 * a));
  }

  public IPoint pos()
  {
    return center_;
  }

  @Override
  public void draw(PrimitivesLayer primitivesLayer, Canvas can)
  {
    IPoint pos = null;
    
    p_.reset();
    
    for(int i = 0; i < points_.size(); i++)
    {
      pos = primitivesLayer.toCanvas(points_.get(i));
      
      if(i == 0)
      {
        p_.moveTo((float)pos.x(), (float)pos.y()); 
      }
      else
      {
        p_.lineTo((float)pos.x(), (float)pos.y());
      }
    }

    // Closing adds the edge from the last point back to the first.
    p_.close();
    
    can.drawPath(p_, pt_);
  }
}
