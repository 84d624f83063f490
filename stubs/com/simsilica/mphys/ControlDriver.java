/*
 * Stand-in: what a rigid body calls on the driver that steers it.
 */
package com.simsilica.mphys;

public interface ControlDriver<K,S> {

    /** Called when the driver is attached to the body. */
    default void initialize( RigidBody<K,S> body ) {
    }

    /** Called on every step of an awake body, before it moves. */
    default void update( long frameTime, double step ) {
    }

    /** Called when the driver is taken off the body. */
    default void terminate( RigidBody<K,S> body ) {
    }
}
