// Stand-in for the remote interface of the marketplace server, with the calls the client makes.
package se.kth.ict.npj.hw2.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import se.kth.ict.npj.hw2.Item;
import se.kth.ict.npj.hw2.client.objects.MPClientInterface;

public interface MPServerInterface extends Remote {

    String NAME = "MarketPlace";

    void register(MPClientInterface client) throws RemoteException;

    void sell(String clientId, Item item) throws RemoteException;

    boolean buy(String clientId, String name) throws RemoteException;

    void wish(String clientId, String name) throws RemoteException;
}
