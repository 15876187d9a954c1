/*
 * Holds one {min, max} row per axis; the point getters read row 0 as x and row 1 as y.
 */
package com.dorvara.mapview.primitive;

public class Bounds
{
  private double[][] bounds_;

  /**
   * Each row is cloned, so later changes to the caller's arrays do not alter these bounds.
   */
  public Bounds(double[][] bounds)
  {
    bounds_ = new double[bounds.length][];

    for(int i = 0; i < bounds.length; i++)
    {
      bounds_[i] = bounds[i].clone();
    }
  }

  double getMin(int idx)
  {
    return bounds_[idx][0];
  }

  double getMax(int idx)
  {
    return bounds_[idx][1];
  }

  /**
   * Midpoint of one axis range, for example min 2 and max 6 give 4.
   */
  double getCenter(int idx)
  {
    return (bounds_[idx][0] + bounds_[idx][1])/2.0;
  }

  public Pixel.Double getMin()
  {
    return new Pixel.Double(bounds_[0][0], bounds_[1][0]);
  }

  public Pixel.Double getMax()
  {
    return new Pixel.Double(bounds_[0][1], bounds_[1][1]);
  }

}
