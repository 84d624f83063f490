package zenratia.sim.ai;

import com.simsilica.es.EntityData;
import com.simsilica.es.EntityId;
import com.simsilica.ext.mphys.MPhysSystem;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;
import com.simsilica.net.ChatSessionListener;
import com.simsilica.net.server.ChatHostedService;
import com.simsilica.sim.GameSystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import zenratia.Main;

/**
 *  The systems as Main joins them, stepped in fixed steps of simulated time.
 */
class TestWorld implements ChatSessionListener {

    static final double STEP = 0.05;

    final ChatHostedService chat = new ChatHostedService();
    final List<String> said = new ArrayList<>();
    final GameSystemManager systems = new GameSystemManager() {
        long now;

        @Override
        protected void updateTime() {
            // Each update moves the clock by exactly STEP in nanoseconds, 50,000,000 per call, so
            // tests never depend on the wall clock.
            getStepTime().update(now += (long)(STEP * 1e9));
        }
    };
    /**
     * Fields initialize in order, so the lookups below find the systems addSystems registered.
     */
    final AgentSystem agents = Main.addSystems(systems, chat);
    final EntityData ed = systems.get(EntityData.class);
    final MPhysSystem<MBlockShape> physics = systems.get(MPhysSystem.class);

    TestWorld() {
        chat.addChatSessionListener(this);
        systems.initialize();
        systems.start();
    }

    /** An agent that has its driver, and one step of its brain behind it. */
    AgentDriver agent( String type, double x, double z ) {
        EntityId id = Main.createAgent(systems, type, new Vec3d(x, 0, z));
        // Starting at half a step, 2 * STEP gives exactly two updates, at 0.025 and 0.075.
        run(2 * STEP);
        return agents.getAgentDriver(id);
    }

    RigidBody<EntityId,MBlockShape> body( double x, double z ) {
        return physics.getBodyFactory().createBody(ed.createEntity(), new Vec3d(x, 0, z));
    }

    void run( double seconds ) {
        // Starting at half a step keeps rounding in the sum from adding or losing an update, so
        // run(1) always does 20.
        for( double t = STEP / 2; t < seconds; t += STEP ) {
            systems.update();
        }
    }

    /** Steps while the condition holds, and returns the time it held. */
    double runWhile( BooleanSupplier condition ) {
        double time = 0;
        // Capped at 100 simulated seconds, or 2000 steps, so a condition that never ends cannot
        // hang the test; the returned time is then near 100.
        for( ; condition.getAsBoolean() && time < 100; time += STEP ) {
            systems.update();
        }
        return time;
    }

    /** Steps until the agent's brain changes its behavior, and returns how long that took. */
    double untilNextReaction( AgentDriver agent ) {
        Behavior current = agent.getBrain().getCurrentBehavior();
        // Compared by reference, so only a different behavior object counts as a change.
        return runWhile(()->agent.getBrain().getCurrentBehavior() == current);
    }

    /** The debug name of the agent's current reaction. */
    static String reaction( AgentDriver agent ) {
        String brain = agent.getBrain().toString();
        // Relies on the brain's toString ending as ", name]": the text after the first ", "
        // without the last character, so "X[a, b]" gives "b".
        return brain.substring(brain.indexOf(", ") + 2, brain.length() - 1);
    }

    static double speed( AgentDriver agent ) {
        return agent.getAgentBody().getLinearVelocity().length();
    }

    @Override
    public void newMessage( int clientId, String playerName, String message ) {
        said.add(message);
    }

    @Override
    public void playerJoined( int clientId, String playerName ) {
    }

    @Override
    public void playerLeft( int clientId, String playerName ) {
    }
}
