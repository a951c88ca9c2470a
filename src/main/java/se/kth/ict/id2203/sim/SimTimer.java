/*
 * Provides the timer for one simulated process. Each schedule request becomes a TIMEOUT entry
 * among the universe's future events, so timeouts fire in simulated time rather than wall time.
 * When the universe reaches that entry, triggerEvent raises the stored Timeout on the timer port.
 */
package se.kth.ict.id2203.sim;

import se.kth.ict.id2203.sim.SimEvent.Type;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Event;
import se.sics.kompics.Handler;
import se.sics.kompics.Negative;
import se.sics.kompics.timer.ScheduleTimeout;
import se.sics.kompics.timer.Timeout;
import se.sics.kompics.timer.Timer;

public class SimTimer extends ComponentDefinition
{
    private Negative<Timer> timer = provides(Timer.class);
    private SimProcess process;

    public SimTimer()
    {
        subscribe(handleScheduleTimeout, timer);
    }

    public void setProcess(SimProcess process)
    {
        this.process = process;
    }

    public void triggerEvent(Event e)
    {
        // Expects the Due that handleScheduleTimeout stored; any other event fails the cast.
        trigger(((Due)e).timeout, timer);
    }

    private Handler<ScheduleTimeout> handleScheduleTimeout = new Handler<ScheduleTimeout>()
    {
        @Override
        public void handle(ScheduleTimeout event)
        {
            SimUniverse universe = SimUniverse.universe;
            // The due time is the simulated clock plus the delay, so a clock of 100 and a delay of
            // 50 give 150.
            universe.addFutureEvent(Type.TIMEOUT, universe.currentTime + event.getDelay(), process.pid, new Due(event.getTimeoutEvent()));
        }
    };

    /**
     * Carries a Timeout, which is no Event, through the processes' Event-typed trigger methods.
     */
    static class Due extends Event
    {
        final Timeout timeout;

        Due(Timeout timeout)
        {
            this.timeout = timeout;
        }
    }
}
