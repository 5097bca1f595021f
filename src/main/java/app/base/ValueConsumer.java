package app.base;

/**
 * A single-method sink taking any value as an Object; implementations cast it themselves.
 */
public interface ValueConsumer {
    void accept(Object value);
}
