// Stand-in for androidx.lifecycle.ProcessLifecycleOwner; only the members this app's merged code calls.
package androidx.lifecycle;

public class x_2 {
    public int a; // startedCounter
    public int b; // resumedCounter
    /**
     * c and d start false here, whereas ProcessLifecycleOwner starts both flags true.
     */
    public boolean c; // pauseSent
    public boolean d; // stopSent
    public r_2 f; // registry
}
