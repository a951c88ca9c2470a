/*
 * Gives the register component its own address, and the set of all addresses whose size fixes the
 * majority.
 */
package se.kth.ict.id2203.components.riwcm;

import java.util.Set;

import se.kth.ict.id2203.components.AddressInit;
import se.sics.kompics.address.Address;

public class ReadImposeWriteConsultMajorityInit extends AddressInit<ReadImposeWriteConsultMajority>
{
    public ReadImposeWriteConsultMajorityInit(Address selfAddress, Set<Address> allAddresses)
    {
        super(selfAddress, allAddresses);
    }
}
