/*
 * One callback that applies an event to a listener given as a plain Object, so each implementation
 * casts it.
 */
package app.base;

// An event delivered to each listener in turn.
public interface ListenerEvent {
    void invoke(Object listener);
}
