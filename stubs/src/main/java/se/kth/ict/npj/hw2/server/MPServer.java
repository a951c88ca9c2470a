// Stand-in for the marketplace server: items for sale and wish lists are kept in memory, and
// sellers and wishers are called back. Its argument is the port of the RMI registry it creates.
package se.kth.ict.npj.hw2.server;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.kth.ict.npj.hw2.Item;
import se.kth.ict.npj.hw2.client.objects.MPClientInterface;

public class MPServer extends UnicastRemoteObject implements MPServerInterface {

    private static final long serialVersionUID = 1L;

    // Held so that the exported server is not collected while only the registry knows it.
    private static MPServer server;

    private final Map<String, MPClientInterface> clients = new HashMap<>();
    private final Map<String, Item> items = new HashMap<>();
    private final Map<String, String> sellers = new HashMap<>();
    private final Map<String, Set<String>> wishes = new HashMap<>();

    public MPServer() throws RemoteException {
    }

    @Override
    public synchronized void register(MPClientInterface client) throws RemoteException {
        clients.put(client.getId(), client);
    }

    @Override
    public synchronized void sell(String clientId, Item item) throws RemoteException {
        items.put(item.getName(), item);
        sellers.put(item.getName(), clientId);
        for (Map.Entry<String, Set<String>> wish : wishes.entrySet()) {
            if (wish.getValue().contains(item.getName())) {
                clients.get(wish.getKey()).receiveWishedItemNotification(item);
            }
        }
    }

    @Override
    public synchronized boolean buy(String clientId, String name) throws RemoteException {
        Item item = items.remove(name);
        if (item == null) {
            return false;
        }
        clients.get(sellers.remove(name)).receiveItemSoldNotification(item);
        return true;
    }

    @Override
    public synchronized void wish(String clientId, String name) {
        wishes.computeIfAbsent(clientId, id -> new HashSet<>()).add(name);
    }

    public static void start(int port) throws RemoteException {
        server = new MPServer();
        LocateRegistry.createRegistry(port).rebind(NAME, server);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Registry.REGISTRY_PORT;
        start(port);
        System.out.println("Marketplace bound as " + NAME + " on port " + port);
        // RMI's own threads do not keep a run under exec:java alive.
        Thread.currentThread().join();
    }
}
