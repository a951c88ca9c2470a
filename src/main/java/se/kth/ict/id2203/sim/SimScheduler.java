package se.kth.ict.id2203.sim;

import java.util.ArrayDeque;

import se.sics.kompics.Component;
import se.sics.kompics.Scheduler;

/**
 * Runs the simulation in the thread that calls proceed: ready components one event at a time,
 * first ready first, and only when none is ready the universe's next future event.
 */
public class SimScheduler extends Scheduler
{
    public SimUniverse universe;
    private final ArrayDeque<Component> ready = new ArrayDeque<>();
    private boolean running = true;

    @Override
    public void schedule(Component component, int wid)
    {
        ready.add(component);
    }

    @Override
    public void proceed()
    {
        while(running)
        {
            Component component = ready.poll();
            if(component != null)
            {
                executeComponent(component, 0);
            }
            else if(!universe.processNextEvent())
            {
                return;
            }
        }
    }

    @Override
    public void shutdown()
    {
        running = false;
        ready.clear();
    }

    @Override
    public void asyncShutdown()
    {
        shutdown();
    }
}
