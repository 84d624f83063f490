/*
 * Sets the action and an arrive steering when it starts and keeps the base update, so it runs
 * until replaced or until a wrapper ends it.
 */
package zenratia.sim.ai;

/**
 *  Steers toward the mob's current place until stopped.
 *
 */
public class FollowBehavior extends AbstractBehavior {

    private final Mob mob;
    private final String action;

    public FollowBehavior( Mob mob, String action ) {
        this.mob = mob;
        this.action = action;
    }

    @Override
    protected void onStart( Brain brain ) {
        brain.getAgent().setDefaultAction(action);
        // mob.getLocation is the body's live position, so the target keeps up with the mob.
        brain.getAgent().setSteering(SteeringPrimitives.arrive(brain.getAgent(), mob.getLocation(), 1));
    }
}
