// Stand-in for the Topology of old Kompics, which no registry serves: only what this project calls.
// Loss rates are taken but not modelled.
package se.sics.kompics.launch;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.sics.kompics.address.Address;

public class Topology
{
    private final Map<Integer, Address> nodes = new LinkedHashMap<>();
    private final Map<List<Address>, Long> latencies = new HashMap<>();

    protected void node(int id, String host, int port)
    {
        nodes.put(id, new Address(id, host, port));
    }

    /**
     * Links every two distinct nodes, both ways, with the given latency.
     */
    protected void defaultLinks(long latencyMs, double lossRate)
    {
        for(Address src : nodes.values())
        {
            for(Address dst : nodes.values())
            {
                if(!src.equals(dst))
                {
                    latencies.put(List.of(src, dst), latencyMs);
                }
            }
        }
    }

    public Set<Address> getAllAddresses()
    {
        return new LinkedHashSet<>(nodes.values());
    }

    public long getLatencyMs(Address src, Address dst) throws NoLinkException
    {
        Long latency = latencies.get(List.of(src, dst));
        if(latency == null)
        {
            throw new NoLinkException("No link from " + src + " to " + dst);
        }
        return latency;
    }
}
