/*
 * Point with double coordinates exposed through getters only, and a clone typed as the point
 * interface.
 */
package com.dorvara.mapview.primitive;

public interface IPoint extends Cloneable
{
  public double x();
  
  public double y();
  
  public IPoint clone();
}
