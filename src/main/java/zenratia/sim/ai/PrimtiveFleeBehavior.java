/*
 * Sets the action and a steering that points directly away from the mob, then ends once the given
 * seconds of step time have passed.
 */
package zenratia.sim.ai;

/**
 *  Runs straight away from the mob at full speed for a time.
 *
 */
public class PrimtiveFleeBehavior extends AbstractBehavior {

    private final Mob mob;
    private final String action;
    private final double seconds;
    private double time;

    public PrimtiveFleeBehavior( Mob mob, String action, double seconds ) {
        this.mob = mob;
        this.action = action;
        this.seconds = seconds;
    }

    @Override
    protected void onStart( Brain brain ) {
        AgentDriver agent = brain.getAgent();
        agent.setDefaultAction(action);
        // Recomputed each step from both live positions and normalized, so the agent moves at full
        // SPEED, 3 m/s, away from where the mob is now.
        agent.setSteering((step)->agent.getLocation().subtract(mob.getLocation()).normalizeLocal());
    }

    @Override
    public boolean update( long frameTime, double step ) {
        time += step;
        // With seconds 4 and steps of 0.5, it returns false on the eighth update.
        return time < seconds;
    }
}
