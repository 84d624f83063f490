package zenratia.sim.ai;

/**
 *  A behavior that keeps its brain and runs until it is stopped.
 *
 */
public abstract class AbstractBehavior implements Behavior {

    private Brain brain;

    public Brain getBrain() {
        return brain;
    }

    @Override
    public void start( Brain brain ) {
        // Kept before onStart so that subclasses, and stop() in wrappers, can reach the brain
        // through getBrain.
        this.brain = brain;
        onStart(brain);
    }

    protected void onStart( Brain brain ) {
    }

    @Override
    public boolean update( long frameTime, double step ) {
        // Never ends on its own. Only a replacing reaction or a wrapper ends it.
        return true;
    }

    @Override
    public void stop() {
    }
}
