// Stand-in for an unidentified library class (likely Media3-UI DefaultTimeBar) whose method a ReconnectTask kind-8 Runnable calls; only the members this app's merged code calls.
package tasks;

public class PollingWorker {
    public void update(boolean flag) {}
}
