/*
 * Checks each configured agent type by its visible results: reaction names, default actions,
 * flying, speed, chat lines and positions after running the world. Reaction names of the form
 * "Kind:limit" carry the behavior's time limit in seconds, which the tests compare with the time
 * until the next reaction. Speeds are checked as fractions of SPEED, 3 m/s: a dog moves at 1.5
 * m/s, an npc and a wandering butterfly at 0.75 m/s.
 */
package zenratia.sim.ai;

import com.simsilica.es.EntityId;
import com.simsilica.mathd.Vec3d;
import com.simsilica.mblock.phys.MBlockShape;
import com.simsilica.mphys.RigidBody;

import org.junit.Test;

import static org.junit.Assert.*;
import static zenratia.sim.ai.TestWorld.STEP;
import static zenratia.sim.ai.TestWorld.reaction;
import static zenratia.sim.ai.TestWorld.speed;

public class BrainConfigurationsTest {

    TestWorld world = new TestWorld();

    @Test
    public void butterflyHoversOrFliesWandering() {
        AgentDriver butterfly = world.agent("butterfly", 0, 0);
        for( int i = 0; i < 8; i++ ) {
            String name = reaction(butterfly);
            // The number after the colon is the behavior's time limit, for example 3.5 in
            // "Wander:3.5".
            double limit = Double.parseDouble(name.substring(name.indexOf(':') + 1));
            boolean wander = name.startsWith("Wander:");
            assertEquals(name, wander, butterfly.isFlying());
            // 0.75 is a quarter of SPEED; a hovering butterfly is still.
            assertEquals(name, wander ? 0.75 : 0, speed(butterfly), 1e-9);
            assertTrue(name, wander ? limit >= 2 && limit <= 5 : name.startsWith("Idle:") && limit >= 1 && limit <= 4);
            // The reaction is allowed one step of drift beyond its limit.
            assertEquals(limit, world.untilNextReaction(butterfly), STEP);
        }
    }

    @Test
    public void dogTalksUntilTalkStop() {
        AgentDriver dog = world.agent("dog", 0, 0);
        // At 100 m the body is outside both ranges, so no EnteredView or EnteredSpace signal
        // interferes with the talk.
        EntityId other = world.body(100, 0).id;
        dog.getBrain().signal(new Signal("Talk", other));
        world.run(1);
        assertTrue(dog.getBrain().getCurrentBehavior() instanceof TalkBehavior);
        // While talking, a dog shows the action "Idle2".
        assertEquals("Idle2", dog.getDefaultAction());

        // TalkStop for the only converser ends the talk within one step.
        dog.getBrain().signal(new Signal("TalkStop", other));
        world.run(STEP);
        assertFalse(dog.getBrain().getCurrentBehavior() instanceof TalkBehavior);
    }

    @Test
    public void petDogsAndGaefenFollowFor20Seconds() {
        for( String type : new String[] { "dog", "gaefen" } ) {
            world = new TestWorld();
            AgentDriver agent = world.agent(type, 0, 0);
            agent.getBrain().signal(new Signal("Pet", world.body(100, 0).id));
            assertEquals(type.equals("dog") ? "Idle2" : "Idle", agent.getDefaultAction());
            assertEquals(20, world.untilNextReaction(agent), STEP);
            // Following for 20 s at full speed covers 60 m; arrive keeps full speed until within 1
            // m, so the agent is still about 40 m short of the body at 100 m.
            assertEquals(60, agent.getLocation().x, 0.5);
        }
    }

    @Test
    public void dogGreetsABodyInViewOnceIn30Seconds() {
        AgentDriver dog = world.agent("dog", 0, 0);
        RigidBody<EntityId,MBlockShape> other = world.body(10, 0);
        // At 10 m the body is inside FAR_RANGE but outside NEAR_RANGE, so the dog sees it, woofs
        // once and ends within 1 m of it.
        world.run(5);
        assertEquals("[** Woof! **]", world.said.toString());
        assertTrue(dog.getLocation().distance(other.position) <= 1);

        // Taking the body out of view and back after 5 s gives no new woof, because the dog still
        // remembers it; after 31 s it woofs again, so two woofs in all.
        for( double wait : new double[] { 5, 31 } ) {
            other.position.set(100, 0, 0);
            world.run(wait);
            other.position.set(dog.getLocation()).addLocal(10, 0, 0);
            world.run(5);
        }
        assertEquals("[** Woof! **, ** Woof! **]", world.said.toString());
    }

    @Test
    public void dogRestsGoesHomeOrWanders() {
        AgentDriver dog = world.agent("dog", 0, 0);
        // Without a "home" property the dog's idle reaction is named "No home" and it stands
        // still.
        assertEquals("No home", reaction(dog));
        assertEquals(0, speed(dog), 0);
        // Half of SPEED: a dog goes home or wanders at 1.5 m/s.
        checkIdleWithHome(dog, 0.5);
    }

    @Test
    public void npcTalksFor20SecondsThenIdles() {
        AgentDriver npc = world.agent("npc", 0, 0);
        npc.getBrain().signal(new Signal("Talk", world.body(100, 0).id));
        assertEquals("Idle", npc.getDefaultAction());
        assertEquals(20, world.untilNextReaction(npc), STEP);
        // After the 20 s talk the npc idles like the dog, at a quarter of SPEED.
        checkIdleWithHome(npc, 0.25);
    }

    /**
     * Idle with a home, the agent rests, goes home, or wanders, at the speed factor.
     */
    private void checkIdleWithHome( AgentDriver agent, double factor ) {
        Vec3d home = new Vec3d(20, 0, 0);
        agent.getBrain().setProperty("home", home);
        for( int i = 0; i < 12; i++ ) {
            world.untilNextReaction(agent);
            String name = reaction(agent);
            Vec3d velocity = agent.getAgentBody().getLinearVelocity();
            if( name.equals("Go home") ) {
                // The velocity's part toward home must equal the whole speed for the type, so it
                // points straight home.
                assertEquals(3 * factor, velocity.dot(home.subtract(agent.getLocation()).normalizeLocal()), 1e-9);
            } else if( name.startsWith("Wander:") ) {
                assertTrue(velocity.length() > 0 && velocity.length() <= 3 * factor + 1e-9);
            } else if( !name.equals("null") ) { // null: asked to go home while already there
                assertTrue(name, name.startsWith("Idle:"));
                assertEquals(0, velocity.length(), 0);
            }
        }
    }

    @Test
    public void gaefenEatsWhenHungryUntilHungerIsGone() {
        AgentDriver gaefen = world.agent("gaefen", 0, 0);
        Brain brain = gaefen.getBrain();
        world.run(5);
        // Hunger rises about one per second: near 5 after 5 s, within 1.
        assertEquals(5, brain.getProperty("hunger", 0.0), 1);

        // A hunger of 100 starts eating within a second, with the agent still.
        brain.setProperty("hunger", 100.0);
        world.run(1);
        assertEquals("Eating", reaction(gaefen));
        assertEquals("Eat", gaefen.getDefaultAction());
        assertEquals(0, speed(gaefen), 0);
        world.untilNextReaction(gaefen);
        // Eating lasts until hunger has dropped to 0 or below, then an idle or sitting reaction
        // follows.
        assertTrue(brain.getProperty("hunger", 0.0) <= 0);
        assertTrue(reaction(gaefen).matches("(Idle|Sit still):.*"));

        // A hunger of 11 makes the next reaction "Idle Eating" rather than "Eating".
        brain.setProperty("hunger", 11.0);
        world.untilNextReaction(gaefen);
        assertEquals("Idle Eating", reaction(gaefen));
    }

    @Test
    public void lonelyGaefenFlocksToTheNearestBodyUntilItHasCompanyOrLosesIt() {
        AgentDriver gaefen = world.agent("gaefen", 0, 0);
        // Both bodies are in view, 12 m and 19 m away; lonely at 25 makes the gaefen flock to the
        // nearer one.
        RigidBody<EntityId,MBlockShape> nearest = world.body(12, 0);
        RigidBody<EntityId,MBlockShape> farther = world.body(0, 19);
        gaefen.getBrain().setProperty("lonely", 25.0);
        world.run(5);
        assertEquals("Flock to:" + nearest.id, reaction(gaefen));

        // Moving both bodies out of view ends the flock within one step.
        nearest.position.set(100, 0, 0);
        farther.position.set(-100, 0, 0);
        world.run(STEP);
        assertNotEquals("Flock to:" + nearest.id, reaction(gaefen));

        // With the body back 12 m away the flock resumes; when it ends, lonely is 0 and the gaefen
        // is within NEAR_RANGE of the body.
        nearest.position.set(gaefen.getLocation()).addLocal(12, 0, 0);
        world.run(5);
        assertEquals("Flock to:" + nearest.id, reaction(gaefen));
        world.untilNextReaction(gaefen);
        assertEquals(0.0, gaefen.getBrain().getProperty("lonely", 1.0), 0);
        assertTrue(gaefen.getLocation().distance(nearest.position) <= AgentDriver.NEAR_RANGE);
    }

    @Test
    public void gaefenCoosAtItsKindAndFleesFastBodies() {
        AgentDriver gaefen = world.agent("gaefen", 0, 0);
        // The second gaefen starts 30 m away, out of view, then moves to 4 m, inside NEAR_RANGE;
        // both coo in the same step, so two coos.
        world.agent("gaefen", 0, 30).getAgentBody().position.set(0, 0, 4);
        world.run(STEP);
        assertEquals("[** Coo **, ** Coo **]", world.said.toString());

        // A body 4 m away moving at 1.9 m/s does not make it flee, since the flee found must be
        // from the fast body alone.
        world.body(-4, 0).setLinearVelocity(new Vec3d(0, 0, 1.9));
        world.run(STEP);
        // This body moves at about 4.24 m/s, the length of (3,0,3), and brings on a squawk and a
        // flee.
        RigidBody<EntityId,MBlockShape> fast = world.body(-10, -10);
        fast.setLinearVelocity(new Vec3d(3, 0, 3));
        world.runWhile(()->!reaction(gaefen).startsWith("Fleeing"));
        assertEquals("Fleeing:" + fast.id, reaction(gaefen));
        assertTrue(world.said.contains("** Squawk **"));
        // The velocity's part directly away from the fast body is the full 3 m/s.
        assertEquals(3, gaefen.getAgentBody().getLinearVelocity().dot(gaefen.getLocation().subtract(fast.position).normalizeLocal()), 1e-3);
        // The flee lasts 4 seconds, give or take a step.
        assertEquals(4, world.untilNextReaction(gaefen), STEP);
    }
}
