// Stand-in for androidx.lifecycle.Lifecycle.Event; only the members this app's merged code calls.
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}
