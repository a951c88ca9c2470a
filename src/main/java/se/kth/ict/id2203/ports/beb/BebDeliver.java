package se.kth.ict.id2203.ports.beb;

import se.sics.kompics.Event;
import se.sics.kompics.address.Address;

/**
 * Base of every message sent over best-effort broadcast; a component's own messages extend it.
 */
public abstract class BebDeliver extends Event
{
    private final Address source;

    protected BebDeliver(Address source)
    {
        this.source = source;
    }

    public Address getSource()
    {
        return source;
    }
}
