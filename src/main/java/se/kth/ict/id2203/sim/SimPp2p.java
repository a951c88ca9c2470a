/*
 * Acts as the link for one simulated process. Sends go to the shared universe together with the
 * owning process, and triggerEvent lets the universe raise arriving messages on the link port.
 */
package se.kth.ict.id2203.sim;

import se.kth.ict.id2203.ports.pp2p.PerfectPointToPointLink;
import se.kth.ict.id2203.ports.pp2p.Pp2pSend;
import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Event;
import se.sics.kompics.Handler;
import se.sics.kompics.Negative;

public class SimPp2p extends ComponentDefinition
{
    private Negative<PerfectPointToPointLink> pp2p = provides(PerfectPointToPointLink.class);
    private SimProcess process;

    public SimPp2p()
    {
        subscribe(handleSend, pp2p);
    }

    /**
     * Must be called before any send, because handleSend passes this process to the universe.
     */
    public void setProcess(SimProcess process)
    {
        this.process = process;
    }

    public void triggerEvent(Event e)
    {
        trigger(e, pp2p);
    }

    private Handler<Pp2pSend> handleSend = new Handler<Pp2pSend>()
    {
        @Override
        public void handle(Pp2pSend event)
        {
            SimUniverse.universe.handleProcessEvent(process, event);
        }
    };
}
