package zenratia.sim.ai;

/**
 *  Preset signal generators.
 *
 */
public class SignalGenerators {

    /**
     * Calls the action every interval seconds of brain time, with step the time since its last
     * call.
     */
    public static SignalGenerator interval( double interval, SignalGenerator action ) {
        return new SignalGenerator() {
            private double elapsed;

            @Override
            public void update( Brain brain, long frameTime, double step ) {
                elapsed += step;
                // With interval 1 and steps of 0.4, the action runs at 1.2 with step 1.2. The
                // count then restarts at 0, so the 0.2 overshoot is dropped.
                if( elapsed >= interval ) {
                    action.update(brain, frameTime, elapsed);
                    elapsed = 0;
                }
            }
        };
    }
}
