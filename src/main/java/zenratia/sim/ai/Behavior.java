package zenratia.sim.ai;

/**
 *  What a brain does until it ends or another reaction replaces it.
 *
 */
public interface Behavior {

    /**
     * Called each time a reaction with this behavior becomes the brain's current one.
     */
    public void start( Brain brain );

    /**
     * Returns false when the behavior is done.
     */
    public boolean update( long frameTime, double step );

    /**
     * Called both when another reaction replaces this one and after update has returned false.
     */
    public void stop();
}
