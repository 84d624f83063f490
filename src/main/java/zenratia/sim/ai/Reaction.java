package zenratia.sim.ai;

/**
 *  A brain's answer to a signal: the behavior that replaces its current one.
 *
 */
public class Reaction {

    private final Behavior behavior;
    /**
     * Returned by toString. The tests read names such as "Wander:3.5". Null when no name is given.
     */
    private String debugName;

    public Reaction( Behavior behavior ) {
        this(null, behavior);
    }

    public Reaction( String debugName, Behavior behavior ) {
        this.debugName = debugName;
        this.behavior = behavior;
    }

    /**
     * Returns this, so it can be chained after the constructor.
     */
    public Reaction debugName( String debugName ) {
        this.debugName = debugName;
        return this;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    @Override
    public String toString() {
        return debugName;
    }
}
