/*
 * Init for Process, giving its own address and the set of all process addresses.
 */
package se.kth.ict.id2203.sim.shm;

import java.util.Set;

import se.kth.ict.id2203.components.AddressInit;
import se.sics.kompics.address.Address;

public class ProcessInit extends AddressInit<Process>
{
    public ProcessInit(Address selfAddress, Set<Address> allAddresses)
    {
        super(selfAddress, allAddresses);
    }
}
