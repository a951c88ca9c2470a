/*
 * Send requests go in, and delivered messages come out.
 */
package se.kth.ict.id2203.ports.pp2p;

import se.sics.kompics.PortType;

public class PerfectPointToPointLink extends PortType
{
    {
        negative(Pp2pSend.class);
        positive(Pp2pDeliver.class);
    }
}
