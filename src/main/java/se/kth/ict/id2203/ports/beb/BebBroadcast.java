/*
 * A request to broadcast, carrying the deliver event that each receiving process raises on its own
 * port.
 */
package se.kth.ict.id2203.ports.beb;

import se.sics.kompics.Event;

public class BebBroadcast extends Event
{
    private final BebDeliver deliverEvent;

    public BebBroadcast(BebDeliver deliverEvent)
    {
        this.deliverEvent = deliverEvent;
    }

    public BebDeliver getDeliverEvent()
    {
        return deliverEvent;
    }
}
