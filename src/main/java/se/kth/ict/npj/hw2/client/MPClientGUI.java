/*
 * A Swing window for one marketplace client. It looks up the server in an RMI registry, registers
 * an MPClientImpl built with this window, and turns Sell, Buy and Wish button presses into server
 * calls. Results and notifications are appended as lines to a read-only text area.
 */
package se.kth.ict.npj.hw2.client;

import java.awt.BorderLayout;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import se.kth.ict.npj.hw2.Item;
import se.kth.ict.npj.hw2.client.exceptions.MPConnectionException;
import se.kth.ict.npj.hw2.client.objects.MPClientImpl;
import se.kth.ict.npj.hw2.server.MPServerInterface;

/**
 * The client's window; its marketplace is looked up at the system properties mp.host and mp.port.
 */
public class MPClientGUI extends JFrame {

    private static final long serialVersionUID = 1L;

    private final String clientName;
    private MPServerInterface server;
    /**
     * These are package-private, and the test fills them in and reads messages directly.
     */
    final JTextField nameField = new JTextField(10);
    final JTextField priceField = new JTextField(5);
    final JTextArea messages = new JTextArea(12, 40);

    public MPClientGUI(String clientName) {
        super("Marketplace: " + clientName);
        this.clientName = clientName;
        JPanel controls = new JPanel();
        controls.add(new JLabel("Item"));
        controls.add(nameField);
        controls.add(new JLabel("Price"));
        controls.add(priceField);
        for (String command : new String[] {"Sell", "Buy", "Wish"}) {
            JButton button = new JButton(command);
            // Each listener captures its own command text, which act dispatches on.
            button.addActionListener(e -> act(command));
            controls.add(button);
        }
        messages.setEditable(false);
        add(controls, BorderLayout.NORTH);
        add(new JScrollPane(messages));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        try {
            // If connecting fails, the window still opens but server stays null, so each later
            // action fails inside act and is reported as a line.
            connect();
            addLine("Connected as " + clientName);
        } catch (MPConnectionException e) {
            addLine("Could not connect to the marketplace");
        }
    }

    void connect() throws MPConnectionException {
        try {
            // Defaults to the local host and the standard registry port 1099.
            Registry registry = LocateRegistry.getRegistry(System.getProperty("mp.host", "localhost"),
                    Integer.getInteger("mp.port", Registry.REGISTRY_PORT));
            server = (MPServerInterface) registry.lookup(MPServerInterface.NAME);
            server.register(new MPClientImpl(clientName, this));
        } catch (RemoteException | NotBoundException e) {
            throw new MPConnectionException();
        }
    }

    private void act(String command) {
        String name = nameField.getText();
        try {
            if (command.equals("Sell")) {
                // An empty or non-numeric price throws NumberFormatException before the server is
                // called, and the catch below reports it.
                Item item = new Item(name, Double.parseDouble(priceField.getText()));
                server.sell(clientName, item);
                addLine("Selling " + item);
            } else if (command.equals("Buy")) {
                addLine(server.buy(clientName, name) ? "Bought " + name : "No such item for sale: " + name);
            } else {
                server.wish(clientName, name);
                addLine("Wished for " + name);
            }
        } catch (Exception e) {
            addLine(command + " failed: " + e);
        }
    }

    /**
     * Both notify methods go through addLine, so they may be called from any thread.
     */
    public void notifyItemSold(Item item) {
        addLine("Sold: " + item);
    }

    public void notifyWishListItemFound(Item item) {
        addLine("Wished item for sale: " + item);
    }

    // Notifications arrive on RMI threads, so lines are added on the Swing thread.
    private void addLine(String line) {
        SwingUtilities.invokeLater(() -> messages.append(line + "\n"));
    }

    public static void main(String[] args) {
        // The first argument is the client name and must be present.
        SwingUtilities.invokeLater(() -> new MPClientGUI(args[0]).setVisible(true));
    }
}
