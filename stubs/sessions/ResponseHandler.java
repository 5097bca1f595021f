// Stand-in for an unidentified library class whose method a ReconnectTask kind-13 Runnable calls; only the members this app's merged code calls.
package sessions;

public class ResponseHandler {
    public void handle(Object value) {}
}
