/*
 * Asks the register for its current value; carries no data.
 */
package se.kth.ict.id2203.ports.ar;

import se.sics.kompics.Event;

public class ArReadRequest extends Event
{
}
