/*
 * Implements best-effort broadcast on top of the link. A broadcast request is wrapped in a
 * BebMessage and sent to each address in the init's set. Each BebMessage arriving over the link is
 * unwrapped, and its inner event is raised on the broadcast port. Whether a process receives it
 * depends only on the link, since nothing here acknowledges or retries.
 */
package se.kth.ict.id2203.components.beb;

import java.util.Set;

import se.kth.ict.id2203.ports.beb.BebBroadcast;
import se.kth.ict.id2203.ports.beb.BebDeliver;
import se.kth.ict.id2203.ports.beb.BestEffortBroadcast;
import se.kth.ict.id2203.ports.pp2p.PerfectPointToPointLink;
import se.kth.ict.id2203.ports.pp2p.Pp2pDeliver;
import se.kth.ict.id2203.ports.pp2p.Pp2pSend;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Handler;
import se.sics.kompics.Negative;
import se.sics.kompics.Positive;
import se.sics.kompics.address.Address;

/**
 * Sends each broadcast over the link to every process, itself included.
 */
public class BasicBroadcast extends ComponentDefinition
{
    private Negative<BestEffortBroadcast> beb = provides(BestEffortBroadcast.class);
    private Positive<PerfectPointToPointLink> pp2p = requires(PerfectPointToPointLink.class);

    private final Address self;
    private final Set<Address> all;

    public BasicBroadcast(BasicBroadcastInit init)
    {
        self = init.getSelfAddress();
        all = init.getAllAddresses();
        subscribe(handleBroadcast, beb);
        subscribe(handleMessage, pp2p);
    }

    private Handler<BebBroadcast> handleBroadcast = new Handler<BebBroadcast>()
    {
        @Override
        public void handle(BebBroadcast event)
        {
            // When the set holds this process's own address, the sender also delivers its own
            // broadcast.
            for(Address address : all)
            {
                trigger(new Pp2pSend(address, new BebMessage(self, event.getDeliverEvent())), pp2p);
            }
        }
    };

    private Handler<BebMessage> handleMessage = new Handler<BebMessage>()
    {
        @Override
        public void handle(BebMessage event)
        {
            // Only BebMessage events reach this handler, so other link traffic is left to other
            // subscribers.
            trigger(event.deliverEvent, beb);
        }
    };

    static class BebMessage extends Pp2pDeliver
    {
        final BebDeliver deliverEvent;

        BebMessage(Address source, BebDeliver deliverEvent)
        {
            super(source);
            this.deliverEvent = deliverEvent;
        }
    }
}
