package se.kth.ict.npj.hw2.client.objects;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import se.kth.ict.npj.hw2.Item;
import se.kth.ict.npj.hw2.client.MPClientGUI;

/**
 * Implements the Remote Client object<br>
 * Holds the methods that will be called / accessed remotely from the
 * server <br>
 * Notifications received from the server are passed on to the GUI.
 * @see MPClientInterface
 */
public class MPClientImpl extends UnicastRemoteObject implements
        MPClientInterface {

    private String clientId;

    private MPClientGUI gui;
   
    private static final long serialVersionUID = 5555500677813683130L;

    /**
     * Constructor gets a name to identify this client with
     *
     * @param clientName identifier of this client
     * @param gui GUI instance with which this client should interact
     * @throws RemoteException
     */
    public MPClientImpl(String clientName, MPClientGUI gui)
            throws RemoteException {
        this.clientId = clientName;
        // gui is stored unchecked; a null here only fails later, when a notification arrives.
        this.gui = gui;
    }

    @Override
    public String getId() throws RemoteException {
        // Returns the name given at construction unchanged.
        return clientId;
    }

    @Override
    public void receiveItemSoldNotification(Item soldItem)
            throws RemoteException {
      // Runs on the RMI call thread, not the caller's thread, so the GUI receives the item from
      // there.
      gui.notifyItemSold(soldItem);
    }

    @Override
    public void receiveWishedItemNotification(Item wishedItem)
            throws RemoteException {
      gui.notifyWishListItemFound(wishedItem);
    }

}
