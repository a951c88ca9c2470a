/*
 * Declares a checked exception type that adds no fields, constructors or methods to Exception.
 */
package se.kth.ict.npj.hw2.client.exceptions;

public class MPConnectionException extends Exception {

}
