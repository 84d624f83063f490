package zenratia.sim.ai;

/**
 *  Something a brain is told about: a type name and an optional value.
 *
 */
public class Signal {

    /** Sent by the brain on each step while it has no behavior. */
    public static final String IDLE = "Idle";

    private final String type;
    /**
     * Null for Idle. The driver's entry signals carry the other RigidBody.
     */
    private final Object value;

    public Signal( String type ) {
        this(type, null);
    }

    public Signal( String type, Object value ) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        // The cast is unchecked, so a handler must know the value type of its signal type, e.g.
        // RigidBody for "EnteredView".
        return (T)value;
    }

    @Override
    public String toString() {
        return "Signal[" + type + ", " + value + "]";
    }
}
