/*
 * Drives two GUI clients against a real marketplace server over RMI, and one client with no
 * server. Each test checks the text lines its windows show.
 */
package se.kth.ict.npj.hw2.client;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import se.kth.ict.npj.hw2.client.exceptions.MPConnectionException;
import se.kth.ict.npj.hw2.server.MPServer;

public class MPClientGUITest {

    /**
     * Runs the task on the Swing thread and waits for it. Because the task queues behind earlier
     * invokeLater calls, lines added before it are visible when it runs.
     */
    private static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeLater(future);
        return future.get();
    }

    private static void click(MPClientGUI gui, String item, String price, String button) throws Exception {
        onEdt(() -> {
            gui.nameField.setText(item);
            gui.priceField.setText(price);
            // The buttons share the panel that holds the name field, so its siblings are searched
            // by label; doClick runs the listener at once on this thread.
            for (Component c : gui.nameField.getParent().getComponents()) {
                if (c instanceof JButton && ((JButton) c).getText().equals(button)) {
                    ((JButton) c).doClick();
                }
            }
            return null;
        });
    }

    @Test
    public void sellerAndWisherAreNotified() throws Exception {
        MPServer.start(21099);
        System.setProperty("mp.port", "21099");
        MPClientGUI alice = onEdt(() -> new MPClientGUI("alice"));
        MPClientGUI bob = onEdt(() -> new MPClientGUI("bob"));
        click(alice, "lamp", "10", "Sell");
        // An empty price is fine here, since only Sell parses it.
        click(bob, "lamp", "", "Buy");
        click(alice, "bike", "", "Wish");
        click(bob, "bike", "50", "Sell");
        click(bob, "sofa", "", "Buy");
        String aliceLines = onEdt(alice.messages::getText);
        assertTrue(aliceLines.contains("Sold: lamp (10.0)\n"));
        assertTrue(aliceLines.contains("Wished item for sale: bike (50.0)\n"));
        assertTrue(onEdt(bob.messages::getText).endsWith("Bought lamp\nSelling bike (50.0)\nNo such item for sale: sofa\n"));
    }

    @Test
    public void connectingWithNoServerFails() throws Exception {
        // No registry listens on this port, so the constructor logs the failure and a direct
        // connect throws.
        System.setProperty("mp.port", "21098");
        MPClientGUI carol = onEdt(() -> new MPClientGUI("carol"));
        assertTrue(onEdt(carol.messages::getText).contains("Could not connect"));
        assertThrows(MPConnectionException.class, carol::connect);
    }
}
