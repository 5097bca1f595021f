// Stand-in for Media3's internal MediaSourceList.ForwardingEventListener; only the members this app's merged code calls.
package dispatch;

public class ControllerTask {
    public Object owner; // the outer MediaSourceList
}
