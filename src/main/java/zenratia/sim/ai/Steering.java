package zenratia.sim.ai;

import com.simsilica.mathd.Vec3d;

/**
 *  The velocity an agent wants, as a fraction of its speed.
 *
 */
public interface Steering {

    /**
     * Length 1 means full speed. The driver scales the result in place, so each call must return a
     * fresh vector.
     */
    public Vec3d getVelocity( double step );
}
