/*
 * Defines mutable integer, double and long 2-D points, each ordered by x and then by y. Static
 * helpers interpolate, add, subtract and rotate double points. Each helper writes into a result
 * object supplied by the caller and returns it, so one instance can be reused across calls instead
 * of allocating. Pixel.Double is the only variant that implements IPoint.
 */
package com.dorvara.mapview.primitive;

import android.graphics.PointF;

public class Pixel implements Comparable<Pixel>
{
  public int x_;
  public int y_;

  public int x() { return x_; }
  public int y() { return y_; }

  public static class Double implements IPoint, Comparable<Pixel.Double>
  {
    public double x_;
    public double y_;

    public Double(double x, double y)
    {
      x_ = x;
      y_ = y;
    }

    public Double(PointF pt)
    {
      x_ = pt.x;
      y_ = pt.y;
    }

    public Double set(double x, double y)
    {
      x_ = x;
      y_ = y;
      return this;
    }

    /**
     * Copies p's coordinates without keeping a reference to p.
     */
    public Pixel.Double set(Pixel.Double p)
    {
      x_ = p.x_;
      y_ = p.y_;
      return this;
    }

    /**
     * Euclidean distance, for example (0, 0) to (3, 4) gives 5.
     */
    double dist(Double d2)
    {
      double dx = x_ - d2.x_;
      double dy = y_ - d2.y_;

      return Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * y is compared only when x ties, so (1, 9) sorts before (2, 0).
     */
    public int compareTo(Pixel.Double px)
    {
      if(x_ != px.x_)
      {
        if(x_ < px.x_)
        {
          return -1;
        }
        else
        {
          return 1;
        }
      }

      if(y_ < px.y_)
      {
        return -1;
      }
      else if (y_ > px.y_)
      {
        return 1;
      }

      return 0;
    }

    @Override
    public double x()
    {
      return x_;
    }

    @Override
    public double y()
    {
      return y_;
    }

    @Override
    public Double clone()
    {
      return new Double(x_, y_);
    }
  }

  public static class Long implements Comparable<Pixel.Long>
  {
    public long x_;
    public long y_;

    public Long(long x, long y)
    {
      x_ = x;
      y_ = y;
    }

    public Long set(long x, long y)
    {
      x_ = x;
      y_ = y;
      return this;
    }

    public Long set(Pixel.Long p)
    {
      x_ = p.x_;
      y_ = p.y_;
      return this;
    }

    public int compareTo(Pixel.Long px)
    {
      if(x_ != px.x_)
      {
        if(x_ < px.x_)
        {
          return -1;
        }
        else
        {
          return 1;
        }
      }

      if(y_ < px.y_)
      {
        return -1;
      }
      else if (y_ > px.y_)
      {
        return 1;
      }

      return 0;
    }

     public long x() { return x_; }
     public long y() { return y_; }

    public Long clone()
    {
      return new Long(x_, y_);
    }
  }

  public Pixel(int x, int y)
  {
    x_ = x;
    y_ = y;
  }

  public Pixel clone()
  {
    return new Pixel(x_, y_);
  }

  public Pixel set(int x, int y)
  {
    x_ = x;
    y_ = y;
    return this;
  }

  /**
   * Linear blend in which fact weights p1 and 1 - fact weights p2: p1 (10, 0), p2 (0, 0) and fact
   * 0.25 give (2.5, 0). p3 may be p1 or p2, since both values are computed before set writes them.
   */
  public static Pixel.Double apply(Pixel.Double p1, Pixel.Double p2, double fact, Pixel.Double p3)
  {
    double x = p1.x_*fact + p2.x_*(1 - fact);
    double y = p1.y_*fact + p2.y_*(1 - fact);
    return p3.set(x, y);
  }

  public static Pixel.Double add(Pixel.Double p1, Pixel.Double p2, Pixel.Double p3)
  {
    double x = p1.x_ + p2.x_;
    double y = p1.y_ + p2.y_;
    return p3.set(x, y);
  }

  public static Pixel.Double	subtract(Pixel.Double p1, Pixel.Double p2, Pixel.Double p3)
  {
    double x = p1.x_ - p2.x_;
    double y = p1.y_ - p2.y_;
    return p3.set(x, y);
  }

  /**
   * Rotates p about f by deg degrees, for example turning (2, 1) by 90 about (1, 1) gives (1, 2).
   * Both new coordinates are computed before res is written, so res may be p or f.
   */
  public static Pixel.Double rotate(double deg, Pixel.Double f, Pixel.Double p, Pixel.Double res)
  {
    double sin = Math.sin(deg * Math.PI / 180.0);
    double cos = Math.cos(deg * Math.PI/ 180.0);

    double dx = p.x() - f.x();
    double dy = p.y() - f.y();

    return res.set(dx*cos - dy*sin + f.x(), dx*sin + dy*cos + f.y());
  }

  public int compareTo(Pixel px)
  {
    if(x_ != px.x_)
    {
      if(x_ < px.x_)
      {
        return -1;
      }
      else
      {
        return 1;
      }
    }

    if(y_ < px.y_)
    {
      return -1;
    }
    else if (y_ > px.y_)
    {
      return 1;
    }

    return 0;
  }

}
