// Stand-in for an R8-merged ListenerSet.Event lambda of Media3's ExoPlayerImpl (kind 1: skip-silence changed); only the members this app's merged code calls.
package U;

import app.base.ListenerEvent;

public class t implements ListenerEvent {
    public final int kind;
    public final boolean value;

    public t(int kind, boolean value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Nothing is delivered to the listener here, unlike Media3's event, which reports the new
     * skip-silence state.
     */
    @Override
    public void invoke(Object listener) {}
}
