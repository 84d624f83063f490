/*
 * Holds the agent still with the given action while at least one converser is left and time
 * remains, starting from the mob it was made for.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;

import java.util.HashSet;
import java.util.Set;

/**
 *  Stands still talking until no converser is left or the time runs out.
 *
 */
public class TalkBehavior extends AbstractBehavior {

    private final Set<EntityId> conversers = new HashSet<>();
    private final String action;
    private final double seconds;
    private double time;

    public TalkBehavior( Mob mob, String action, double seconds ) {
        conversers.add(mob.getId());
        this.action = action;
        this.seconds = seconds;
    }

    /**
     * Once the last id is gone, the next update ends the behavior.
     */
    public void removeConverser( EntityId id ) {
        conversers.remove(id);
    }

    @Override
    protected void onStart( Brain brain ) {
        brain.getAgent().setDefaultAction(action);
        brain.getAgent().setSteering(SteeringPrimitives.constant(0, 0, 0));
    }

    @Override
    public boolean update( long frameTime, double step ) {
        time += step;
        // Either condition ends it: with seconds 20, an empty set ends it even at time 1, and time
        // 20 ends it with conversers left.
        return !conversers.isEmpty() && time < seconds;
    }
}
