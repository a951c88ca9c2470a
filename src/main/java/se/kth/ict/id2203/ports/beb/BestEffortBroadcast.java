/*
 * Broadcast requests go in, and delivered messages come out.
 */
package se.kth.ict.id2203.ports.beb;

import se.sics.kompics.PortType;

public class BestEffortBroadcast extends PortType
{
    {
        negative(BebBroadcast.class);
        positive(BebDeliver.class);
    }
}
