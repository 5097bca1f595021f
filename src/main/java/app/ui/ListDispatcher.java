/*
 * Runnable that passes a prepared list to PosterAdapter.setItems, so the hand-over can be queued
 * as a single task.
 */
package app.ui;

import java.util.ArrayList;
import java.util.List;

public final class ListDispatcher implements Runnable {
    public final int kind;
    public final PosterAdapter sink;
    public final List items;

    public ListDispatcher(PosterAdapter sink, ArrayList items, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.items = items;
    }

    @Override 
    public final void run() {
        // Every kind, 0 to 5 and any other value, makes the same setItems call, so kind changes
        // nothing here.
        switch(this.kind) {
            case 0: {
                sink.setItems(items);
                return;
            }
            case 1: {
                sink.setItems(items);
                return;
            }
            case 2: {
                sink.setItems(items);
                return;
            }
            case 3: {
                sink.setItems(items);
                return;
            }
            case 4: {
                sink.setItems(items);
                return;
            }
            case 5: {
                sink.setItems(items);
                return;
            }
        }

        sink.setItems(items);
    }
}
