/*
 * Drives a discrete-event simulation. A time-ordered list of future events is consumed one event
 * at a time, and each event advances the clock and is dispatched to its process by type. Link
 * sends from processes become delivery events after the link latency. Deliveries are held back
 * while either end is paused and released on resume, and crashes are recorded in the event log
 * that validate and getSerialVersionUIDs read.
 */
package se.kth.ict.id2203.sim;

import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import se.kth.ict.id2203.ports.pp2p.Pp2pDeliver;
import se.kth.ict.id2203.ports.pp2p.Pp2pSend;
import se.kth.ict.id2203.sim.SimEvent.Type;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Event;
import se.sics.kompics.address.Address;
import se.sics.kompics.launch.NoLinkException;

/**
 * Links are perfect between correct processes: a paused process neither sends nor receives until
 * it resumes, and a message from a crashed process is lost.
 */
public abstract class SimUniverse extends ComponentDefinition
{
    /**
     * The single universe that SimPp2p and SimTimer reach; it must be set before they handle any
     * event.
     */
    public static SimUniverse universe;

    protected final Map<Integer, SimProcess> processes = new HashMap<>();
    protected final List<SimEvent> eventLog = new ArrayList<>();
    protected long currentTime;

    private final List<SimEvent> futureEvents = new ArrayList<>();
    /**
     * Holds deliveries postponed because the sender or the receiver was paused.
     */
    private final List<SimEvent> held = new ArrayList<>();
    private final Set<Integer> paused = new HashSet<>();

    public abstract long getLatencyMs(Address src, Address dst) throws NoLinkException;

    public abstract boolean validate();

    /**
     * Events due at the same time are processed in the order they were added.
     */
    protected void addFutureEvent(Type type, long timeMs, int pid, Object event)
    {
        int i = futureEvents.size();
        // The scan steps back only past later events. For example, [5,10,10] plus 7 gives
        // [5,7,10,10], and another 10 is placed after both existing 10s.
        while(i > 0 && futureEvents.get(i - 1).time > timeMs)
        {
            i--;
        }
        futureEvents.add(i, new SimEvent(type, timeMs, pid, event));
    }

    protected void logEvent(SimEvent simEvent)
    {
        eventLog.add(simEvent);
    }

    boolean processNextEvent()
    {
        if(futureEvents.isEmpty())
        {
            return false;
        }
        SimEvent simEvent = futureEvents.remove(0);
        // The clock jumps straight to the event's time, and nothing runs in between.
        currentTime = simEvent.time;
        processSimEvent(simEvent);
        return true;
    }

    public void processSimEvent(SimEvent simEvent)
    {
        SimProcess p = processes.get(simEvent.pid);
        switch(simEvent.type)
        {
            case PP2P_DELIVER:
                SimProcess source = processes.get(((Pp2pDeliver)simEvent.event).getSource().getId());
                // The crash is checked at delivery time, so a message sent before its sender
                // crashed is dropped too.
                if(source.crashed)
                {
                    return;
                }
                if(paused.contains(p.pid) || paused.contains(source.pid))
                {
                    held.add(simEvent);
                    return;
                }
                p.triggerPp2pEvent((Event)simEvent.event);
                return;
            case TIMEOUT:
                p.triggerTimerEvent((Event)simEvent.event);
                return;
            case PAUSE_NETWORK:
                paused.add(p.pid);
                return;
            case RESUME_NETWORK:
                paused.remove(p.pid);
                // Every held delivery is released, not only this process's; one whose other end is
                // still paused is held again when it comes up.
                for(SimEvent e : held)
                {
                    addFutureEvent(e.type, currentTime, e.pid, e.event);
                }
                held.clear();
                return;
            case CRASH_PROCESS:
                p.crashed = true;
                logEvent(simEvent);
                return;
        }
    }

    /**
     * Takes what a process sends: a message to itself is delivered at once, any other arrives
     * after the link's latency, or is lost where there is no link.
     */
    public void handleProcessEvent(SimProcess p, Event event)
    {
        if(!(event instanceof Pp2pSend))
        {
            return;
        }
        Pp2pSend send = (Pp2pSend)event;
        Pp2pDeliver deliver = send.getDeliverEvent();
        int dst = send.getDestination().getId();
        // A self-send skips the latency and the pause and crash checks, and it runs synchronously
        // inside the sender's handler.
        if(dst == p.pid)
        {
            p.triggerPp2pEvent(deliver);
            return;
        }
        try
        {
            addFutureEvent(Type.PP2P_DELIVER, currentTime + getLatencyMs(p.address, send.getDestination()), dst, deliver);
        }
        catch(NoLinkException e)
        {
            // no link, so the message is lost
        }
    }

    public Map<String, Long> getSerialVersionUIDs()
    {
        // Builds one entry per event class, sorted by name; log entries without a payload are
        // skipped.
        Map<String, Long> uids = new TreeMap<>();
        for(SimEvent simEvent : eventLog)
        {
            if(simEvent.event != null)
            {
                Class<?> c = simEvent.event.getClass();
                uids.put(c.getName(), ObjectStreamClass.lookupAny(c).getSerialVersionUID());
            }
        }
        return uids;
    }
}
