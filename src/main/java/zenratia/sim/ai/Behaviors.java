package zenratia.sim.ai;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 *  Preset behaviors, and wrappers that change how long or in what way a behavior runs.
 *
 */
public class Behaviors {

    /**
     * Sets the agent's default action and steering when it starts, and runs until stopped.
     */
    public static Behavior constant( String action, Steering steering ) {
        // Never ends by itself, so it runs until a replacing reaction or a wrapper ends it.
        return new AbstractBehavior() {
            @Override
            protected void onStart( Brain brain ) {
                brain.getAgent().setDefaultAction(action);
                brain.getAgent().setSteering(steering);
            }
        };
    }

    /**
     * Ends after the seconds, or sooner when the behavior ends.
     */
    public static Behavior limited( Behavior behavior, double seconds ) {
        return new Wrapper(behavior) {
            // Reset in onStart, so a restarted instance gets its full time again.
            private double time;

            @Override
            protected void onStart( Brain brain ) {
                time = 0;
                super.onStart(brain);
            }

            @Override
            public boolean update( long frameTime, double step ) {
                time += step;
                // The time is checked first, so the inner behavior is not updated once time is up.
                // With seconds 2 and steps of 0.5, the fourth update returns false.
                return time < seconds && super.update(frameTime, step);
            }
        };
    }

    /**
     * Makes the agent fly while the behavior runs.
     */
    public static Behavior fly( Behavior behavior ) {
        return new Wrapper(behavior) {
            @Override
            protected void onStart( Brain brain ) {
                // Flying lasts from start to stop, however the behavior ends.
                brain.getAgent().setFlying(true);
                super.onStart(brain);
            }

            @Override
            public void stop() {
                // Runs for every ending, because the brain calls stop both on replacement and when
                // update returns false.
                getBrain().getAgent().setFlying(false);
                super.stop();
            }
        };
    }

    /**
     * Runs the behavior while the condition holds.
     */
    public static DoWhile doWhile( Behavior behavior, Predicate<Brain> condition ) {
        return new DoWhile(behavior, condition);
    }

    public static class DoWhile extends Wrapper {
        private final Predicate<Brain> condition;
        /**
         * Does nothing unless a callback is given.
         */
        private Consumer<Brain> onDone = (brain)->{};

        public DoWhile( Behavior behavior, Predicate<Brain> condition ) {
            super(behavior);
            this.condition = condition;
        }

        /**
         * Sets what runs when the condition ends the behavior, and not when anything else
         * stops it.
         */
        public DoWhile onDone( Consumer<Brain> onDone ) {
            this.onDone = onDone;
            return this;
        }

        @Override
        public boolean update( long frameTime, double step ) {
            // The condition is tested before the inner update, so if it is false on the first step
            // the inner behavior is never updated.
            if( !condition.test(getBrain()) ) {
                // Runs before the brain calls stop on this behavior.
                onDone.accept(getBrain());
                return false;
            }
            return super.update(frameTime, step);
        }
    }

    /**
     * Forwards start, update and stop to the inner behavior. Subclasses call super to keep the
     * forwarding.
     */
    static class Wrapper extends AbstractBehavior {
        private final Behavior behavior;

        public Wrapper( Behavior behavior ) {
            this.behavior = behavior;
        }

        @Override
        protected void onStart( Brain brain ) {
            behavior.start(brain);
        }

        @Override
        public boolean update( long frameTime, double step ) {
            return behavior.update(frameTime, step);
        }

        @Override
        public void stop() {
            behavior.stop();
        }
    }
}
