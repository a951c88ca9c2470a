/*
 * Asks the register to store the given integer value and answer once done.
 */
package se.kth.ict.id2203.ports.ar;

import se.sics.kompics.Event;

public class ArWriteRequest extends Event
{
    private final int value;

    public ArWriteRequest(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
