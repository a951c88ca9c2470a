/*
 * Builds one simulated node: a timer, a point-to-point link, BasicBroadcast, the
 * ReadImposeWriteConsultMajority register and an Application driver. The application uses the
 * register, the register sends over both broadcast and the link, and broadcast itself rides on the
 * same link. The simulation-side components get a back-reference to this process. The three
 * trigger overrides let the simulator push timer, network and application events into them.
 */
package se.kth.ict.id2203.sim.shm;

import se.kth.ict.id2203.components.beb.BasicBroadcast;
import se.kth.ict.id2203.components.beb.BasicBroadcastInit;
import se.kth.ict.id2203.components.riwcm.ReadImposeWriteConsultMajority;
import se.kth.ict.id2203.components.riwcm.ReadImposeWriteConsultMajorityInit;
import se.kth.ict.id2203.ports.ar.AtomicRegister;
import se.kth.ict.id2203.ports.beb.BestEffortBroadcast;
import se.kth.ict.id2203.ports.pp2p.PerfectPointToPointLink;
import se.kth.ict.id2203.sim.SimPp2p;
import se.kth.ict.id2203.sim.SimProcess;
import se.kth.ict.id2203.sim.SimTimer;
import se.sics.kompics.Component;
import se.sics.kompics.Event;
import se.sics.kompics.Init;

public class Process extends SimProcess 
{
    private SimPp2p simPp2p;
    private SimTimer simTimer;
    private Application simApp;
    
    private Component timer;
    private Component pp2p;
    private Component beb;
    private Component riwcm;
    private Component app;

    public Process(ProcessInit event) 
    {
        this.address = event.getSelfAddress();
        this.pid = event.getSelfAddress().getId();
        
        try
        {
            timer = create(SimTimer.class, Init.NONE);
            pp2p = create(SimPp2p.class, Init.NONE);
            beb = create(BasicBroadcast.class, new BasicBroadcastInit(event.getSelfAddress(), event.getAllAddresses()));
            riwcm = create(ReadImposeWriteConsultMajority.class, new ReadImposeWriteConsultMajorityInit(event.getSelfAddress(), event.getAllAddresses()));
            app = create(Application.class, Init.NONE);

            // The casts reach the component instances so each can be told which process owns it;
            // broadcast and the register were given the full address set so they know every peer.
            simTimer = (SimTimer)timer.getComponent();
            simPp2p = (SimPp2p)pp2p.getComponent();
            simApp = (Application)app.getComponent();
            
            simTimer.setProcess(this);
            simPp2p.setProcess(this);
            simApp.setProcess(this);
            
            connect(app.required(AtomicRegister.class), riwcm.provided(AtomicRegister.class));
            connect(riwcm.required(BestEffortBroadcast.class), beb.provided(BestEffortBroadcast.class));
            connect(riwcm.required(PerfectPointToPointLink.class), pp2p.provided(PerfectPointToPointLink.class));
            connect(beb.required(PerfectPointToPointLink.class), pp2p.provided(PerfectPointToPointLink.class));
        }
        catch(RuntimeException ex)
        {
            // Any failure while creating or wiring ends the whole run with exit status 0 after
            // printing the trace.
            ex.printStackTrace();
            System.exit(0);
        }
    }

    @Override
    public void triggerTimerEvent(Event e) 
    {
        simTimer.triggerEvent(e);
    }

    @Override
    public void triggerPp2pEvent(Event e) 
    {
        simPp2p.triggerEvent(e);
    }
    
    @Override
    public void triggerApplicationEvent(Event e) 
    {
        simApp.triggerEvent(e);
    }
}
