// Stand-in for an unidentified library class whose method a ReconnectTask kind-9 Runnable calls; only the members this app's merged code calls.
package tasks;

public class EpgPrefetcher {
    public void prefetch() {}
}
