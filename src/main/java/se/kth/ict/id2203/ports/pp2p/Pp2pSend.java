/*
 * Asks the link to carry one deliver event to one destination process; the receiver learns the
 * sender from that event's own source.
 */
package se.kth.ict.id2203.ports.pp2p;

import se.sics.kompics.Event;
import se.sics.kompics.address.Address;

public class Pp2pSend extends Event
{
    private final Address destination;
    private final Pp2pDeliver deliverEvent;

    public Pp2pSend(Address destination, Pp2pDeliver deliverEvent)
    {
        this.destination = destination;
        this.deliverEvent = deliverEvent;
    }

    public Address getDestination()
    {
        return destination;
    }

    public Pp2pDeliver getDeliverEvent()
    {
        return deliverEvent;
    }
}
