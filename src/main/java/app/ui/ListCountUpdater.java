/*
 * Runnable that hands a stream list to a StreamAdapter and then writes a count into a status
 * label.
 */
package app.ui;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ListCountUpdater implements Runnable {
    public final int kind;
    public final StreamAdapter sink;
    public final List items;
    public final TextView label;

    public ListCountUpdater(StreamAdapter sink, ArrayList items, TextView textView, int kind) {
        this.kind = kind;
        this.sink = sink;
        this.items = items;
        this.label = textView;
    }

    @Override 
    public final void run() {
        switch(this.kind) {
            // Kind 0 labels an A–Z channel listing, e.g. 3 items gives "3 canais (A–Z)"; every
            // other kind uses the results wording, and an empty list gets fixed text instead of a
            // count.
            case 0: {
                sink.setStreams(items);
                label.setText(items.isEmpty() ? "Sem canais" : items.size() + " canais (A–Z)");
                return;
            }
        }

        sink.setStreams(items);
        label.setText(items.isEmpty() ? "Nada encontrado" : (items.size()) + " resultados");
    }
}
