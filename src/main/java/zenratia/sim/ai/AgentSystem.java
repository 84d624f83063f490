/*
 * Keeps one AgentDriver for each entity whose AgentType passes AgentType.levelFilter(0), and makes
 * that driver the control driver of the physics body with the same id. Bodies can appear before or
 * after their driver: addObject attaches a new driver to a body that already exists, and the
 * dynamic initializer registered with the body factory attaches an existing driver to a body
 * created later. When an agent entity leaves the set, its body gets a plain UprightDriver and is
 * made sleepy. initialize must run before start, because the container needs the EntityData and
 * physics space found there.
 */
package zenratia.sim.ai;

import com.google.common.base.Function;
import com.simsilica.es.Entity;
import com.simsilica.es.EntityContainer;
import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.ControlDriver;
import com.simsilica.mphys.PhysicsSpace;
import com.simsilica.mphys.RigidBody;
import com.simsilica.mphys.UprightDriver;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.AbstractGameSystem;
import com.simsilica.sim.SimTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zenratia.es.AgentType;
import zenratia.sim.DiagnosticsProducer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the interface to the movement simulation
 * library and AI behavior drivers.
 *
 */
public class AgentSystem extends AbstractGameSystem implements DiagnosticsProducer {
 
    static Logger log = LoggerFactory.getLogger(AgentSystem.class);

    private EntityData ed;
    private ChatHostedService chatService;
    private MPhysSystem<MBlockShape> physics;
    /**
     * Null until start and again after stop; getAgentDriver, both getDiagnostics methods and the
     * body initializer all read it.
     */
    private AgentContainer agents;
    /**
     * The same instance is registered with the body factory in initialize and removed in
     * terminate, so it must not be replaced in between.
     */
    private AgentBodyInitializer initializer = new AgentBodyInitializer();
    private PhysicsSpace<EntityId,MBlockShape> space;
    
    public AgentSystem( ChatHostedService chatService ) {
        this.chatService = chatService;
    }

    /**
     * Reads the physics space's bin index directly; the result is null when no body exists for the
     * id, as the null checks below allow.
     */
    public RigidBody<EntityId,MBlockShape> getBody( EntityId id ) {
        return space.getBinIndex().getRigidBody(id);
    }

    public AgentDriver getAgentDriver( EntityId id ) {
        return agents.getObject(id);
    }
    
    public String getDiagnostics() {
        return String.format( "active agents:%d", agents.size() );
    }
    
    /**
     * Reports the driver's own view, including its agent body, next to the body the physics space
     * holds for the same id, so the two can be compared; an id without a driver yields a one-line
     * list.
     */
    public List<String> getDiagnostics( EntityId entityId ) {
        AgentDriver driver = agents.getObject(entityId);
        if( driver == null ) { 
            return new ArrayList(Arrays.asList( "No agent for:" + entityId ));
        }
        List<String> result = new ArrayList<String>();
        result.add( "entityId:" + driver.getEntityId() );
        result.add( "isEnabled:" + driver.isEnabled() );
        result.add( "agentType:" + driver.getAgentType() );
        result.add( "defaultAction:" + driver.getDefaultAction() );
        result.add( "flying:" + driver.isFlying() );
        result.add( "location:" + driver.getLocation() );
        result.add( "brain:" + driver.getBrain() );
        result.add( "agent body:" + driver.getAgentBody() );
        
        RigidBody<EntityId,MBlockShape> body = space.getBinIndex().getRigidBody(entityId);
        result.add( "physics space body:" + body );
        return result;
    }

    @Override
    protected void initialize() {
        // Pull the entity data object up
        ed = getSystem( EntityData.class );
        // Both EntityData and MPhysSystem are required; failing here stops start and the container
        // callbacks from running against nulls.
        if( ed == null ) {
            throw new RuntimeException( getClass().getName() 
                                        + " system requires an EntityData object." ); 
        }    
        physics = getSystem( MPhysSystem.class );
        if( physics == null ) {
            throw new RuntimeException( getClass().getName() 
                                        + " system requires the MPhysSystem system." ); 
        }
        this.space = physics.getPhysicsSpace();
        
        // From here on, each dynamic body the factory creates passes through the initializer,
        // which attaches a matching driver if one exists.
        physics.getBodyFactory().addDynamicInitializer(initializer);
        
    }

    @Override
    protected void terminate() {
        physics.getBodyFactory().removeDynamicInitializer(initializer);
    }
  
    @Override
    public void start() {
        // A fresh container is built on each start and discarded on stop, so drivers never outlive
        // a start/stop cycle.
        this.agents = new AgentContainer(ed);
        agents.start();
    }

    @Override
    public void update( SimTime time ) {
        // Applies entity changes since the last frame, which create, update or remove drivers
        // through the container callbacks below.
        agents.update();
    }

    @Override
    public void stop() {
        agents.stop();
        agents = null;
    }

    private class AgentContainer extends EntityContainer<AgentDriver> {

        public AgentContainer( EntityData ed ) {
            super(ed, AgentType.class);
            setFilter( AgentType.levelFilter(0) );
        }

        @Override
        public AgentDriver[] getArray() {
            return super.getArray();
        }

        @Override   
        protected AgentDriver addObject( Entity e ) {
            if( log.isDebugEnabled() ) {
                log.debug("addObject(" + e + ")");
            }
            // Each driver gets its own chat provider, bound to the entity id and the shared chat
            // service.
            AgentDriver result = new AgentDriver(physics, new AgentChatProvider(e.getId(), chatService ), e.getId());

            // Attach the new driver to any body that already exists
            RigidBody<EntityId,MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            if( body != null ) {
                if( log.isDebugEnabled() ) {
                    log.debug("existing body:" + body.id);
                }
                // Waking the body and re-activating it in the bin index lets a body that was
                // asleep start running the new driver.
                body.setControlDriver(result);
                body.wakeUp();
                space.getBinIndex().activate(body);
            } else {
                if( log.isDebugEnabled() ) {
                    log.debug("existing body:" + body);
                }
            } 

            // Pushes the current AgentType into the new driver, so it starts with the same type a
            // later update would give it.
            updateObject( result, e );
            return result;
        }
        
        @Override
        protected void updateObject( AgentDriver driver, Entity e ) {
            if( log.isTraceEnabled() ) {
                log.trace("updateObject(" + e + ")");
            }
            AgentType type = e.get(AgentType.class);
            driver.changeAgentType(type);            
        }
        
        @Override
        protected void removeObject( AgentDriver driver, Entity e ) {
            if( log.isDebugEnabled() ) {
                log.debug("removeObject(" + e + ")");
            }
            RigidBody<EntityId,MBlockShape> body = space.getBinIndex().getRigidBody(e.getId());
            if( body != null ) {
                if( log.isDebugEnabled() ) {
                    log.debug("Removing driver and putting body to sleep:" + e.getId() );
                }
                // An UprightDriver replaces the removed AgentDriver on the body before the body is
                // allowed to sleep.
                ControlDriver<EntityId,MBlockShape> nullDriver = new UprightDriver();
                body.setControlDriver(nullDriver);
                body.makeSleepy();
            }
        }
    }
    
    /**
     * A body whose entity has no driver yet is left as it is; addObject attaches the driver when
     * the entity arrives.
     */
    private class AgentBodyInitializer implements Function<RigidBody<EntityId,MBlockShape>, Void> {

        @Override
        public Void apply( RigidBody<EntityId,MBlockShape> body ) {
            AgentDriver driver = agents.getObject(body.id);
            
            if( log.isDebugEnabled() ) {
                log.debug("MovementBodyInitializer.apply(" + body.id + ")  driver:" + driver );
            }
            if( driver != null ) {
                body.setControlDriver(driver);               
            } 
            
            // A Function returning Void can only return null.
            return null;
        }
    }
}
