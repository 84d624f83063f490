package zenratia;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.es.base.DefaultEntityData;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.GameLoop;
import com.simsilica.sim.GameSystemManager;

import java.util.ArrayList;
import java.util.List;

import zenratia.es.AgentType;
import zenratia.sim.ai.AgentSystem;

/**
 *  Runs the agent system in a game loop with the agents given as arguments, then prints
 *  its diagnostics.
 *
 */
public class Main {

    /**
     * With no arguments there is no run time to sleep for, so this prints the usage and returns
     * before any system starts.
     */
    public static void main( String... args ) throws Exception {
        if( args.length == 0 ) {
            System.out.println("Usage: Main seconds [type@x,y,z ...]");
            return;
        }
        GameSystemManager systems = new GameSystemManager();
        AgentSystem agents = addSystems(systems, new ChatHostedService());
        GameLoop loop = new GameLoop(systems);
        loop.start();

        // Enqueued tasks run on the loop's thread once the systems have started.
        List<EntityId> ids = new ArrayList<>();
        // Agents are created on the loop's thread. get() blocks until they exist, so the sleep
        // below measures the run from that point.
        systems.enqueue(()->{
            for( int i = 1; i < args.length; i++ ) {
                // "dog@1,2,3" splits into ["dog", "1", "2", "3"]. A missing coordinate or a
                // non-number throws inside the task.
                String[] parts = args[i].split("[@,]");
                Vec3d place = new Vec3d(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
                ids.add(createAgent(systems, parts[0], place));
            }
            return null;
        }).get();
        // The seconds may be fractional: "1.5" sleeps 1500 ms.
        Thread.sleep((long)(Double.parseDouble(args[0]) * 1000));
        // Diagnostics are read on the loop's thread, between system updates rather than during
        // them.
        systems.enqueue(()->{
            System.out.println(agents.getDiagnostics());
            for( EntityId id : ids ) {
                agents.getDiagnostics(id).forEach(System.out::println);
            }
            return null;
        }).get();
        loop.stop();
    }

    /**
     * Registers the entity data, the physics and the agent system, as the game server does.
     */
    public static AgentSystem addSystems( GameSystemManager systems, ChatHostedService chatService ) {
        systems.register(EntityData.class, new DefaultEntityData());
        systems.register(MPhysSystem.class, new MPhysSystem<MBlockShape>());
        return systems.register(AgentSystem.class, new AgentSystem(chatService));
    }

    /**
     * An entity of the agent type at level 0, with a body at the place.
     */
    public static EntityId createAgent( GameSystemManager systems, String type, Vec3d place ) {
        EntityData ed = systems.get(EntityData.class);
        EntityId id = ed.createEntity();
        // Level 0 is used because AgentSystemTest expects only level 0 types to get a driver.
        ed.setComponent(id, new AgentType(type, 0));
        systems.get(MPhysSystem.class).getBodyFactory().createBody(id, place);
        return id;
    }
}
