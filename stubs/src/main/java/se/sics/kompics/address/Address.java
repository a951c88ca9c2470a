// Stand-in for the Address of old Kompics, which no registry serves: only what this project calls.
package se.sics.kompics.address;

public record Address(int id, String host, int port)
{
    public int getId()
    {
        return id;
    }
}
