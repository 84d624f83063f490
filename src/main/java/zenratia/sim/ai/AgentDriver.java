/*
 * Connects one agent's brain to its rigid body as the body's control driver. On each physics step,
 * update compares the bodies found within the far and near radii with the ids kept from the last
 * step, signals the brain once for each newcomer, runs the brain, and turns the steering the
 * brain's behaviors chose into the body's linear velocity. Behaviors write back through
 * setSteering, setDefaultAction and setFlying. changeAgentType has to run before the first update,
 * because update calls the brain it creates.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.RigidBody;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import zenratia.es.AgentType;

/**
 *  Steers an agent's body from its brain, and tells the brain what the agent senses.
 *
 */
public class AgentDriver implements ControlDriver<EntityId,MBlockShape> {

    /** Full speed, in meters per second. */
    public static final double SPEED = 3;
    /** The radius of the agent's space. */
    public static final double NEAR_RANGE = 5;
    /** The radius of the agent's view. */
    public static final double FAR_RANGE = 20;

    private final MPhysSystem<MBlockShape> physics;
    private final AgentChatProvider chatProvider;
    private final EntityId entityId;
    /**
     * Ids of the bodies within FAR_RANGE at the last update; a body is signaled again only after
     * it has dropped out of this set.
     */
    private final Set<EntityId> inView = new HashSet<>();
    /**
     * The same record as inView, for bodies within NEAR_RANGE.
     */
    private final Set<EntityId> inSpace = new HashSet<>();
    /**
     * Set by initialize and cleared by terminate; getLocation and isEnabled depend on it.
     */
    private RigidBody<EntityId,MBlockShape> body;
    private AgentType agentType;
    private String defaultAction;
    private boolean flying;
    private Brain brain;
    /**
     * Starts at zero velocity, so an agent whose behavior never sets steering stands still.
     */
    private Steering steering = SteeringPrimitives.constant(0, 0, 0);

    public AgentDriver( MPhysSystem<MBlockShape> physics, AgentChatProvider chatProvider, EntityId entityId ) {
        this.physics = physics;
        this.chatProvider = chatProvider;
        this.entityId = entityId;
    }

    @Override
    public void initialize( RigidBody<EntityId,MBlockShape> body ) {
        this.body = body;
    }

    @Override
    public void terminate( RigidBody<EntityId,MBlockShape> body ) {
        this.body = null;
    }

    /**
     * Tells the brain of the bodies that came into view or space, updates it, then sets the
     * body's velocity from the steering.
     */
    @Override
    public void update( long frameTime, double step ) {
        // View is sensed before space, so a body that arrives close in a single step gives
        // EnteredView before EnteredSpace.
        sense(inView, queryFarBodies(), "EnteredView");
        sense(inSpace, queryNearBodies(), "EnteredSpace");
        // The brain runs after sensing, so a reaction to this step's signals already sets the
        // steering read below.
        brain.update(frameTime, step);
        // Steering is a fraction of SPEED: a unit heading (1,0,0) becomes 3 m/s.
        Vec3d velocity = steering.getVelocity(step).multLocal(SPEED);
        // Walking agents lose the vertical part: (0.6,0.8,0) scaled to (1.8,2.4,0) is set as
        // (1.8,0,0).
        if( !flying ) {
            velocity.y = 0;
        }
        body.setLinearVelocity(velocity);
    }

    private void sense( Set<EntityId> known, List<RigidBody<EntityId,MBlockShape>> bodies, String signal ) {
        // Forgets ids no longer in range. If A was known and now only B is found, A is dropped and
        // B is signaled, and A is signaled again if it comes back.
        known.retainAll(bodies.stream().map((b)->b.id).collect(Collectors.toSet()));
        for( RigidBody<EntityId,MBlockShape> other : bodies ) {
            // Set.add is true only for an id not yet known, so each body signals once per stay in
            // range.
            if( known.add(other.id) ) {
                brain.signal(new Signal(signal, other));
            }
        }
    }

    /**
     * Keeps the type, and gives the agent a new brain when the type name changes.
     */
    public void changeAgentType( AgentType type ) {
        // A new type with the same name, at another level, keeps the brain with its properties and
        // memory and only replaces the stored component. A name outside the switch leaves a brain
        // with no handlers, so it reacts to no signal.
        if( agentType == null || !agentType.getTypeName().equals(type.getTypeName()) ) {
            brain = new Brain(this);
            switch( type.getTypeName() ) {
                case "butterfly" -> BrainConfigurations.configureButterfly(brain);
                case "dog" -> BrainConfigurations.configureDog(brain);
                case "npc" -> BrainConfigurations.configureNpc(brain);
                case "gaefen" -> BrainConfigurations.configureGaefen(brain);
            }
        }
        this.agentType = type;
    }

    public List<RigidBody<EntityId,MBlockShape>> queryNearBodies() {
        return queryBodies(NEAR_RANGE);
    }

    public List<RigidBody<EntityId,MBlockShape>> queryFarBodies() {
        return queryBodies(FAR_RANGE);
    }

    private List<RigidBody<EntityId,MBlockShape>> queryBodies( double range ) {
        List<RigidBody<EntityId,MBlockShape>> result = physics.getPhysicsSpace().getBinIndex().query(getLocation(), range);
        // The agent's own body lies within every radius, so it is removed to keep the agent from
        // sensing itself.
        result.remove(body);
        return result;
    }

    public boolean isInFarRange( Vec3d location ) {
        // Compares squared distances to skip the square root: a point at (12,0,16) from the agent
        // is 400 from it squared and counts as in range.
        return location.distanceSq(getLocation()) <= FAR_RANGE * FAR_RANGE;
    }

    /**
     * The body of that id in the physics space, or null.
     */
    public RigidBody<EntityId,MBlockShape> getBody( EntityId id ) {
        return physics.getPhysicsSpace().getBinIndex().getRigidBody(id);
    }

    public EntityId getEntityId() {
        return entityId;
    }

    public AgentChatProvider getChatProvider() {
        return chatProvider;
    }

    /**
     * Enabled while attached to a body.
     */
    public boolean isEnabled() {
        return body != null;
    }

    public RigidBody<EntityId,MBlockShape> getAgentBody() {
        return body;
    }

    public Vec3d getLocation() {
        // The body's own position vector, so a caller that keeps it sees it move.
        return body == null ? null : body.position;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public Brain getBrain() {
        return brain;
    }

    public String getDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction( String defaultAction ) {
        this.defaultAction = defaultAction;
    }

    public void setSteering( Steering steering ) {
        this.steering = steering;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying( boolean flying ) {
        this.flying = flying;
    }
}
