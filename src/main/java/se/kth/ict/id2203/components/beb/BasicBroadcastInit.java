/*
 * Carries the broadcaster's own address and the set of addresses every broadcast is sent to.
 */
package se.kth.ict.id2203.components.beb;

import java.util.Set;

import se.kth.ict.id2203.components.AddressInit;
import se.sics.kompics.address.Address;

public class BasicBroadcastInit extends AddressInit<BasicBroadcast>
{
    public BasicBroadcastInit(Address selfAddress, Set<Address> allAddresses)
    {
        super(selfAddress, allAddresses);
    }
}
