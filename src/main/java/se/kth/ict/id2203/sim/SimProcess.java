/*
 * Base of a simulated process. The universe raises link and timer events through the trigger
 * methods and reads pid and crashed.
 */
package se.kth.ict.id2203.sim;

import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Event;
import se.sics.kompics.address.Address;

public abstract class SimProcess extends ComponentDefinition
{
    protected Address address;
    public int pid;
    public boolean crashed;

    public abstract void triggerTimerEvent(Event e);

    public abstract void triggerPp2pEvent(Event e);

    public abstract void triggerApplicationEvent(Event e);
}
