/*
 * Checks how the agent system manages drivers: which entities get one by AgentType level, whatever
 * their order of creation, that a new type name brings a new brain, that removing the component
 * returns the body to an upright driver and leaves it at rest, the diagnostic text, and that an
 * agent's speech reaches the chat.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;
import com.simsilica.mphys.UprightDriver;

import org.junit.Test;

import static org.junit.Assert.*;

import zenratia.es.AgentType;

public class AgentSystemTest {

    TestWorld world = new TestWorld();

    @Test
    public void levelZeroAgentsGetADriverWhicheverComesFirst() {
        RigidBody<EntityId,MBlockShape> early = world.body(0, 0);
        // The early body is put to sleep before it becomes an agent, so the test shows a driver
        // attached to a sleeping body.
        early.makeSleepy();
        world.ed.setComponent(early.id, new AgentType("dog", 0));
        // This entity gets its AgentType before it has any body; its driver has to attach once the
        // body is created below.
        EntityId late = world.ed.createEntity();
        world.ed.setComponent(late, new AgentType("dog", 0));
        RigidBody<EntityId,MBlockShape> other = world.body(50, 0);
        // Level 1 is outside the level filter, so this body must end up with no driver at all.
        world.ed.setComponent(other.id, new AgentType("dog", 1));
        world.run(TestWorld.STEP);
        RigidBody<EntityId,MBlockShape> lateBody = world.physics.getBodyFactory().createBody(late, new Vec3d(0, 0, 50));
        world.run(TestWorld.STEP);

        // Only a woken body runs its driver, and the driver's brain sets the action.
        assertSame(world.agents.getAgentDriver(early.id), early.getControlDriver());
        assertEquals("Idle", world.agents.getAgentDriver(early.id).getDefaultAction());
        assertSame(world.agents.getAgentDriver(late), lateBody.getControlDriver());
        assertNull(world.agents.getAgentDriver(other.id));
        assertNull(other.getControlDriver());
    }

    @Test
    public void aNewTypeNameGivesANewBrain() {
        AgentDriver agent = world.agent("butterfly", 0, 0);
        EntityId other = world.body(50, 0).id;
        agent.getBrain().signal(new Signal("Talk", other));
        // The butterfly brain does not answer Talk with a TalkBehavior, so the npc result below
        // shows a new brain took over.
        assertFalse(agent.getBrain().getCurrentBehavior() instanceof TalkBehavior);

        world.ed.setComponent(agent.getEntityId(), new AgentType("npc", 0));
        world.run(TestWorld.STEP);
        agent.getBrain().signal(new Signal("Talk", other));
        assertTrue(agent.getBrain().getCurrentBehavior() instanceof TalkBehavior);
    }

    @Test
    public void aRemovedAgentsBodySleeps() {
        AgentDriver agent = world.agent("dog", 0, 0);
        RigidBody<EntityId,MBlockShape> body = agent.getAgentBody();
        world.ed.removeComponent(agent.getEntityId(), AgentType.class);
        world.run(TestWorld.STEP);
        // Setting a velocity after removal and then running a full second shows that nothing moves
        // the body any more: it stays at the origin.
        body.setLinearVelocity(new Vec3d(1, 0, 0));
        world.run(1);

        assertTrue(body.getControlDriver() instanceof UprightDriver);
        assertEquals(new Vec3d(), body.position);
        assertNull(world.agents.getAgentDriver(agent.getEntityId()));
    }

    @Test
    public void diagnostics() {
        AgentDriver agent = world.agent("dog", 0, 0);
        EntityId other = world.body(50, 0).id;

        assertEquals("active agents:1", world.agents.getDiagnostics());
        assertTrue(world.agents.getDiagnostics(agent.getEntityId()).contains("agentType:AgentType[dog, level=0]"));
        // For an entity that is no agent, the first diagnostic line names the id.
        assertEquals("No agent for:" + other, world.agents.getDiagnostics(other).get(0));
    }

    @Test
    public void whatAnAgentSaysReachesTheChat() {
        world.agent("npc", 0, 0).getBrain().say("Hello");
        // The chat gets exactly the text the brain said, with nothing added.
        assertEquals("[Hello]", world.said.toString());
    }
}
