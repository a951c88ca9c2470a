/*
 * Requests flow into a register provider (negative), and responses flow out of it (positive).
 */
package se.kth.ict.id2203.ports.ar;

import se.sics.kompics.PortType;

public class AtomicRegister extends PortType
{
    {
        negative(ArReadRequest.class);
        negative(ArWriteRequest.class);
        positive(ArReadResponse.class);
        positive(ArWriteResponse.class);
    }
}
