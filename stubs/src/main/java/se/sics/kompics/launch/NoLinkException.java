// Stand-in for the NoLinkException of old Kompics, which no registry serves.
package se.sics.kompics.launch;

public class NoLinkException extends Exception
{
    public NoLinkException(String message)
    {
        super(message);
    }
}
