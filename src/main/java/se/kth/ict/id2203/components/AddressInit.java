package se.kth.ict.id2203.components;

import java.util.Set;

import se.sics.kompics.ComponentDefinition;
import se.sics.kompics.Init;
import se.sics.kompics.address.Address;

/**
 * Init of a component that knows its own address and those of all processes.
 */
public abstract class AddressInit<T extends ComponentDefinition> extends Init<T>
{
    private final Address selfAddress;
    private final Set<Address> allAddresses;

    protected AddressInit(Address selfAddress, Set<Address> allAddresses)
    {
        this.selfAddress = selfAddress;
        this.allAddresses = allAddresses;
    }

    public Address getSelfAddress()
    {
        return selfAddress;
    }

    public Set<Address> getAllAddresses()
    {
        return allAddresses;
    }
}
