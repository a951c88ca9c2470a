package se.kth.ict.npj.hw2.client.objects;

import java.rmi.Remote;
import java.rmi.RemoteException;

import se.kth.ict.npj.hw2.Item;

/**
 * Interface for the Remote Client object<br> 
 * Used by the Server to notify the Client of any state-altering events<br>
 * Namely, when a client's item was sold or a new item has been 
 * added to the market place which is also on that client's 
 * Wish-List<br>
 */
public interface MPClientInterface extends Remote {

    String getId() throws RemoteException;
    
    /**
     * Called remotely by the server when an item of this client is sold.
     */
    void receiveItemSoldNotification(Item soldItem) throws RemoteException;
    
    /**
     * Called when an item newly added to the market is on this client's wish list.
     */
    void receiveWishedItemNotification(Item wishedItem) throws RemoteException;
}
