/*
 * Answers a read request with the register value that the operation returned.
 */
package se.kth.ict.id2203.ports.ar;

import se.sics.kompics.Event;

public class ArReadResponse extends Event
{
    private final int value;

    public ArReadResponse(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
