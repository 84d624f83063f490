/*
 * Holds one agent's decision state: handlers keyed by signal type, generators run on each step,
 * named properties and a timed short-term memory. Signals come from the driver's sensing, from
 * generators and from outside callers, and a handler's non-null reaction stops the running
 * behavior and starts its own. update advances brain time, runs the generators, ends a finished
 * behavior, and sends Idle while nothing runs, so the Idle handler picks what comes next.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.RigidBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 *  Decides what one agent does: answers signals with reactions and runs the current
 *  reaction's behavior.
 *
 */
public class Brain {

    private final AgentDriver agent;
    /**
     * One handler per signal type; registering the type again replaces it.
     */
    private final Map<String, BiFunction<Brain, Signal, Reaction>> handlers = new HashMap<>();
    private final List<SignalGenerator> generators = new ArrayList<>();
    private final Map<String, Object> properties = new HashMap<>();
    /**
     * Category to key to the brain time at which that memory expires.
     */
    private final Map<String, Map<Object, Double>> shortTermMemory = new HashMap<>();
    /**
     * Sum of all steps passed to update; the clock for short-term memory.
     */
    private double time;
    private Reaction current;

    public Brain( AgentDriver agent ) {
        this.agent = agent;
    }

    public AgentDriver getAgent() {
        return agent;
    }

    public EntityId getEntityId() {
        return agent.getEntityId();
    }

    public void onSignal( String type, BiFunction<Brain, Signal, Reaction> handler ) {
        handlers.put(type, handler);
    }

    public void addSignalGenerator( SignalGenerator generator ) {
        generators.add(generator);
    }

    /**
     * Runs the handler for the signal's type; a reaction it returns replaces the current one.
     */
    public void signal( Signal signal ) {
        BiFunction<Brain, Signal, Reaction> handler = handlers.get(signal.getType());
        // A type with no handler and a handler returning null both leave the current behavior
        // running.
        Reaction reaction = handler == null ? null : handler.apply(this, signal);
        if( reaction != null ) {
            setReaction(reaction);
        }
    }

    /**
     * The old behavior stops before the new one starts, so fly's stop clears flying before a
     * following fly wrapper sets it again.
     */
    private void setReaction( Reaction reaction ) {
        if( current != null ) {
            current.getBehavior().stop();
        }
        current = reaction;
        if( reaction != null ) {
            reaction.getBehavior().start(this);
        }
    }

    public void update( long frameTime, double step ) {
        time += step;
        // Generators run before the behavior, so a reaction to a signal they send replaces it
        // before it updates this step.
        for( SignalGenerator generator : generators ) {
            generator.update(this, frameTime, step);
        }
        if( current != null && !current.getBehavior().update(frameTime, step) ) {
            setReaction(null);
        }
        // Also true when nothing was running at the start, so Idle goes out on each step until its
        // handler returns a reaction.
        if( current == null ) {
            signal(new Signal(Signal.IDLE));
        }
    }

    public Behavior getCurrentBehavior() {
        return current == null ? null : current.getBehavior();
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty( String name, T defaultValue ) {
        // The default's type fixes the cast, so the stored value has to be of that type.
        return (T)properties.getOrDefault(name, defaultValue);
    }

    public void setProperty( String name, Object value ) {
        properties.put(name, value);
    }

    /**
     * Adds delta to the number property, 0 when unset, and returns the sum.
     */
    public double adjustProperty( String name, double delta ) {
        // Unset "hunger" with delta 1.5 gives 1.5; a second call gives 3.0.
        double result = getProperty(name, 0.0) + delta;
        setProperty(name, result);
        return result;
    }

    public void addShortTermMemory( String category, Object key, double seconds ) {
        // Expiry is absolute: added at time 10 for 30 seconds, it expires at 40. Adding the same
        // key again overwrites it.
        shortTermMemory.computeIfAbsent(category, (k)->new HashMap<>()).put(key, time + seconds);
    }

    /**
     * Returns true, and remembers the key for the seconds from now, only while it is remembered.
     */
    public boolean refreshShortTermMemory( String category, Object key, double seconds ) {
        Double expires = shortTermMemory.getOrDefault(category, Map.of()).get(key);
        // Expired entries are not removed, only ignored. Added at 10 for 30, a refresh at 39
        // returns true and moves expiry to 69; a refresh at 40 or later returns false.
        if( expires == null || expires <= time ) {
            return false;
        }
        addShortTermMemory(category, key, seconds);
        return true;
    }

    public Mob getMob( EntityId id ) {
        RigidBody<EntityId,MBlockShape> body = agent.getBody(id);
        // A new Mob around the body each call, or null when that id has no body in the physics
        // space.
        return body == null ? null : new Mob(body);
    }

    /**
     * True when that body is driven by an agent of this agent's type name.
     */
    public boolean isSameType( EntityId id ) {
        RigidBody<EntityId,MBlockShape> body = agent.getBody(id);
        ControlDriver<EntityId,MBlockShape> driver = body == null ? null : body.getControlDriver();
        // False when there is no body or its driver is no AgentDriver; levels are not compared,
        // only type names.
        return driver instanceof AgentDriver
                && ((AgentDriver)driver).getAgentType().getTypeName().equals(agent.getAgentType().getTypeName());
    }

    public void say( String text ) {
        agent.getChatProvider().say(text);
    }

    @Override
    public String toString() {
        return "Brain[" + agent.getEntityId() + ", " + current + "]";
    }
}
