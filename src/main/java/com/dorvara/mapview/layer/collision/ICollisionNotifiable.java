package com.dorvara.mapview.layer.collision;

/**
 * Interface for objects that want to be notified when a collision is detected.
 * Notice, that this is assuming an implementing object will not attempt to call
 * this conditionally. This means that if an object is bigger than the Rect used
 * for it, this will only be caught if the circumference intersects, but may not
 * the actual picture.
 * 
 */
public interface ICollisionNotifiable {
    /**
     * The actual function A collision would call upon notification.
     */
    public void notifyCollision();
}
