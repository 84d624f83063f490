/*
 * Asserts the timing rules of brain behaviors and signals: how a limited behavior ends, when a
 * doWhile's onDone hook runs, how short-term memories expire and what step an interval generator
 * passes.
 */
package zenratia.sim.ai;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class BrainRulesTest {

    /**
     * JUnit creates a new instance for each test method, so each test starts from a fresh brain.
     */
    Brain brain = new Brain(null);

    @Test
    public void limitedEndsAfterItsTimeOrWithItsBehavior() {
        Behavior limited = Behaviors.limited(new AbstractBehavior() {}, 1);
        limited.start(brain);
        assertTrue(limited.update(0, 0.6));
        // 0.6 plus 0.6 passes the limit of 1, so the second update ends it.
        assertFalse(limited.update(0, 0.6));

        Behavior ended = Behaviors.limited(Behaviors.doWhile(new AbstractBehavior() {}, (b)->false), 1);
        ended.start(brain);
        // The inner condition is false, so it ends after only 0.1 of its 1 second.
        assertFalse(ended.update(0, 0.1));
    }

    @Test
    public void doWhileRunsOnDoneOnlyWhenItsConditionEndsIt() {
        brain.setProperty("go", true);
        Behavior doWhile = Behaviors.doWhile(new AbstractBehavior() {}, (b)->b.getProperty("go", false))
                                    .onDone((b)->b.adjustProperty("done", 1));
        Behavior limited = Behaviors.limited(doWhile, 1);
        limited.start(brain);
        assertTrue(limited.update(0, 0.5));
        // The limit ends it at 1.0 while "go" still holds, so onDone must not run.
        assertFalse(limited.update(0, 0.5));
        assertEquals(0, brain.getProperty("done", 0.0), 0);

        // Restarted without the limit, so only its own condition can end it.
        doWhile.start(brain);
        assertTrue(doWhile.update(0, 0.5));
        brain.setProperty("go", false);
        assertFalse(doWhile.update(0, 0.5));
        assertEquals(1, brain.getProperty("done", 0.0), 0);
    }

    @Test
    public void shortTermMemoryExpiresUnlessRefreshed() {
        brain.addShortTermMemory("friends", "a", 30);
        brain.addShortTermMemory("friends", "b", 30);
        brain.update(0, 20);
        assertTrue(brain.refreshShortTermMemory("friends", "a", 30));
        brain.update(0, 20);
        assertTrue(brain.refreshShortTermMemory("friends", "a", 30));
        // At 40 seconds "b" has outlived its 30, while "a", refreshed at 20, lasts until 50.
        assertFalse(brain.refreshShortTermMemory("friends", "b", 30));
        assertFalse(brain.refreshShortTermMemory("others", "a", 30));
    }

    @Test
    public void intervalPassesTheTimeSinceItsLastCall() {
        List<Double> steps = new ArrayList<>();
        brain.addSignalGenerator(SignalGenerators.interval(1, (b, frame, step)->steps.add(step)));
        for( int i = 0; i < 6; i++ ) {
            brain.update(0, 0.4);
        }
        // Six steps of 0.4 fire at 1.2 and 2.4, each passing the 1.2 gathered since the last call.
        assertEquals(2, steps.size());
        assertEquals(1.2, steps.get(0), 1e-9);
        assertEquals(1.2, steps.get(1), 1e-9);
    }
}
