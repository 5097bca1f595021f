// Stand-in for Media3's DrmSession; only the members this app's merged code calls.
package sessions;

import pending.Pending;

public class Session {
    /**
     * Empty here; Media3's release drops one reference to the session.
     */
    public void release(Pending dispatcher) {}
}
