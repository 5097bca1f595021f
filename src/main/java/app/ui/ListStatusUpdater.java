/*
 * Puts a finished list into a PosterAdapter and writes a count to the status label. Mode 0 words
 * the count as albums, for example 12 items show "12 álbuns". Other modes use "resultados". An
 * empty list shows a fixed no-content message instead of a count.
 */
package app.ui;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class ListStatusUpdater implements Runnable {

    public final PosterAdapter owner; public final List items; public final TextView statusView; public final int mode;
    public ListStatusUpdater(PosterAdapter owner, ArrayList items, TextView statusView, int mode) {
        this.mode = mode; this.owner = owner; this.items = items; this.statusView = statusView;
    }
    @Override public void run() {
        final TextView statusLbl = statusView; final List finalItems = items; final PosterAdapter adapter = owner;
        switch (mode) {
            case 0:
                adapter.setItems(finalItems); statusLbl.setText(finalItems.isEmpty() ? "Sem músicas (adicione no /admin)." : finalItems.size() + " álbuns"); break;
            default:
                adapter.setItems(finalItems); statusLbl.setText(finalItems.isEmpty() ? "Nada encontrado" : finalItems.size() + " resultados"); break;
        }
    }
}
