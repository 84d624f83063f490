package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  Preset steering, each giving the desired velocity as a fraction of the agent's speed.
 *
 */
public class SteeringPrimitives {

    public static Steering constant( double x, double y, double z ) {
        Vec3d velocity = new Vec3d(x, y, z);
        // Cloned on each call because the driver scales the returned vector in place.
        return (step)->velocity.clone();
    }

    public static Steering scaleSpeed( Steering steering, double scale ) {
        // A scale of 0.25 on unit steering gives 0.75 m/s at full speed 3.
        return (step)->steering.getVelocity(step).multLocal(scale);
    }

    /**
     * Heads toward a target on a circle of the radius, the distance ahead of the current
     * heading. The target moves at random by up to jitter per second, keeping the turns smooth.
     */
    public static Steering wander( double distance, double radius, double jitter ) {
        return new Steering() {
            private Vec3d heading = new Vec3d(Math.random() - 0.5, 0, Math.random() - 0.5).normalizeLocal();
            private Vec3d target = heading.mult(radius);

            @Override
            public Vec3d getVelocity( double step ) {
                double j = jitter * step;
                // Each axis moves by at most j: jitter 2 at step 0.5 moves up to 1. The vertical
                // part is dropped by the driver unless the agent is flying.
                target.addLocal((Math.random() * 2 - 1) * j, (Math.random() * 2 - 1) * j, (Math.random() * 2 - 1) * j);
                target.normalizeLocal().multLocal(radius);
                // The old heading is weighted by distance, so a larger distance turns more slowly.
                // The result has unit length.
                heading = heading.mult(distance).addLocal(target).normalizeLocal();
                return heading.clone();
            }
        };
    }

    /**
     * Heads for the target, slowing down inside the radius.
     */
    public static Steering arrive( AgentDriver agent, Vec3d target, double radius ) {
        return (step)->{
            Vec3d delta = target.subtract(agent.getLocation());
            // Divides by the larger of distance and radius. At 10 m with radius 1 the length is 1;
            // at 0.5 m it is 0.5.
            return delta.multLocal(1 / Math.max(delta.length(), radius));
        };
    }
}
