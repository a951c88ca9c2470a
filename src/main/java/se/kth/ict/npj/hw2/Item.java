/*
 * A serializable item with a name and a price, so it can be passed by value over RMI; toString
 * gives forms such as lamp (10.0).
 */
package se.kth.ict.npj.hw2;

import java.io.Serializable;

public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final double price;

    public Item(String name, double price) {
        this.name = name;
        this.price = price;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + price + ")";
    }
}
