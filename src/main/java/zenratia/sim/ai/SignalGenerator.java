package zenratia.sim.ai;

/**
 *  Run by the brain on each step, to send the signals it finds reason for.
 *
 */
public interface SignalGenerator {

    /**
     * step is the time since this generator's last call. interval passes its summed time instead.
     */
    public void update( Brain brain, long frameTime, double step );
}
