// Stand-in for Media3's ConditionVariable; only the members this app's merged code calls.
package P;

public class c_2 {
    /**
     * Does nothing, unlike Media3's open, which wakes blocked threads.
     */
    public void b() {} // open
}
