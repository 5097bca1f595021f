// Stand-in for Media3's internal DefaultDrmSessionManager.PreacquiredSessionReference; only the members this app's merged code calls.
package sessions;

import java.util.Set;
import pending.Pending;

public class SessionReference {
    public boolean released;
    public Session session;
    public Pending dispatcher; // DrmSessionEventListener.EventDispatcher
    public Manager manager;

    // DefaultDrmSessionManager
    public static class Manager {
        public Set references; // preacquiredSessionReferences
    }
}
