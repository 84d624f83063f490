/*
 * Stand-in: a body of the physics engine, moved by its velocity while it is awake.
 */
package com.simsilica.mphys;

import com.simsilica.mathd.Vec3d;

public class RigidBody<K,S> {

    public final K id;
    public final Vec3d position;
    private final Vec3d linearVelocity = new Vec3d();
    private ControlDriver<K,S> driver;
    private boolean sleepy;

    public RigidBody( K id, Vec3d position ) {
        this.id = id;
        this.position = position;
    }

    public Vec3d getLinearVelocity() {
        return linearVelocity;
    }

    public void setLinearVelocity( Vec3d velocity ) {
        linearVelocity.set(velocity);
    }

    public void setControlDriver( ControlDriver<K,S> driver ) {
        if( this.driver != null ) {
            this.driver.terminate(this);
        }
        this.driver = driver;
        driver.initialize(this);
    }

    public ControlDriver<K,S> getControlDriver() {
        return driver;
    }

    public void wakeUp() {
        sleepy = false;
    }

    public void makeSleepy() {
        sleepy = true;
    }

    /**
     * Runs the driver, then moves the body by its velocity over the step. A sleepy body rests.
     */
    public void update( long frameTime, double step ) {
        if( sleepy ) {
            return;
        }
        if( driver != null ) {
            driver.update(frameTime, step);
        }
        position.addScaledVectorLocal(linearVelocity, step);
    }

    @Override
    public String toString() {
        return "RigidBody[" + id + ", " + position + "]";
    }
}
