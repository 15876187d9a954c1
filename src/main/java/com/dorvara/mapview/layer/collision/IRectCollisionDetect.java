package com.dorvara.mapview.layer.collision;

import android.graphics.Rect;

/**
 * Interface for classes that want to handle collision detection. They take in
 * objects and their rectangle representation, and should implement the
 * actual detection logic. 
 * 
 */
public interface IRectCollisionDetect {
    /** 
     * Adds the object to the collision detector
     * @param obj The object that might get a notify on collisions.
     * @param rect The rectangle representation of the object.
     */
    public void addObject(ICollisionNotifiable obj, Rect rect);

    /**
     * Clears the states of the detector. Must be called each time the detection
     * is completed.
     */
    public void clear();
}
