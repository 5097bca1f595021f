// Stand-in for androidx.lifecycle.LifecycleRegistry; only the members this app's merged code calls.
package androidx.lifecycle;

public class r_2 {
    /**
     * Nothing is dispatched here, unlike LifecycleRegistry.
     */
    public void d(Lifecycle.Event event) {} // handleLifecycleEvent
}
