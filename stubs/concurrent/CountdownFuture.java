// Stand-in for an unidentified library future with a countdown (ReconnectTask kind 17); only the members this app's merged code calls.
package concurrent;

public class CountdownFuture {
    public Object lock;
    public boolean done;
    public long remaining;

    public void complete() {}

    public void setException(Throwable error) {}
}
