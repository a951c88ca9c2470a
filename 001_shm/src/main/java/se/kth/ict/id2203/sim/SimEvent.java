package se.kth.ict.id2203.sim;

/**
 * Something that happens to process pid at time (ms): a scheduled input, a message delivery, a
 * timeout, or a logged request or response. event is the Kompics event it carries, if any.
 */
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
