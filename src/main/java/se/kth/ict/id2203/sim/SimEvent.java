/*
 * One simulated occurrence: its kind, the simulated time in milliseconds, the target process and a
 * payload. Both the future-event list and the log use it.
 */
package se.kth.ict.id2203.sim;

public class SimEvent
{
    public enum Type
    {
        AR_READ_REQUEST, AR_WRITE_REQUEST, AR_READ_RESPONSE, AR_WRITE_RESPONSE,
        PP2P_DELIVER, TIMEOUT, PAUSE_NETWORK, RESUME_NETWORK, CRASH_PROCESS
    }

    public final Type type;
    public final long time;
    public final int pid;
    public final Object event;

    public SimEvent(Type type, long time, int pid, Object event)
    {
        this.type = type;
        this.time = time;
        this.pid = pid;
        this.event = event;
    }
}
