/*
 * Yields an Object; create hands one to each FactoryPool built.
 */
package app.pipe;

public interface ValueSupplier {
    Object value();
}
