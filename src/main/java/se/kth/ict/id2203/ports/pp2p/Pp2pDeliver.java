package se.kth.ict.id2203.ports.pp2p;

import se.sics.kompics.Event;
import se.sics.kompics.address.Address;

/**
 * Base of every message sent over the link; a component's own messages extend it.
 */
public abstract class Pp2pDeliver extends Event
{
    private final Address source;

    protected Pp2pDeliver(Address source)
    {
        this.source = source;
    }

    public Address getSource()
    {
        return source;
    }
}
