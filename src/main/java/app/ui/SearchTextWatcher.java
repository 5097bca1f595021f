/*
 * Debounces typing in a search field. Each edit cancels the task waiting in pendingTasks[0]. If
 * the trimmed text has at least 2 characters, a new task is scheduled 350 ms later on
 * Shell.mainHandler, so only the last edit within that window searches. Shorter text empties the
 * adapter and shows a hint instead. Kind 0 schedules a SearchRunnable for a StreamAdapter; other
 * kinds schedule a MediaLoader for a PosterAdapter.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

/**
 * Campo de busca: espera 350ms depois da última digitação e só busca com ao menos 2 letras.
 * kind 0 busca canais ao vivo, os demais usam {@link MediaLoader}.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final int kind;
    /**
     * Only index 0 is used, so the array needs at least one element; holding the task there lets
     * each call cancel the previous call's task.
     */
    public final Runnable[] pendingTasks;
    public final Shell shell;
    public final RecyclerView.Adapter<?> adapter;
    public final TextView statusView;

    public SearchTextWatcher(Shell shell, Runnable[] pendingQuery, RecyclerView.Adapter<?> adapter, TextView statusView, int kind) {
        this.kind = kind;
        this.shell = shell;
        this.pendingTasks = pendingQuery;
        this.adapter = adapter;
        this.statusView = statusView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0: {
                // Example: "  a " trims to "a", length 1, so the hint is shown; "ab" schedules a
                // search.
                String query = s.toString().trim();
                // Cancelling even when the text becomes too short stops an older search from
                // firing after the text was deleted.
                if (pendingTasks[0] != null) {
                    shell.mainHandler.removeCallbacks(pendingTasks[0]);
                }
                if (query.length() < 2) {
                    ((StreamAdapter) adapter).setStreams(new ArrayList<>());
                    statusView.setText("Digite ao menos 2 letras");
                } else {
                    statusView.setText("Buscando…");
                    pendingTasks[0] = new SearchRunnable(this, query, (StreamAdapter) adapter, statusView, 0);
                    // The 350 ms delay restarts with each edit because the previous task was just
                    // removed.
                    shell.mainHandler.postDelayed(pendingTasks[0], 350L);
                }
                break;
            }
            // Here the adapter must be a PosterAdapter. Kind 0 needs a StreamAdapter, and a
            // mismatch throws at the cast.
            default: {
                String query = s.toString().trim();
                // Same debounce as kind 0, applied to the poster list.
                if (pendingTasks[0] != null) {
                    shell.mainHandler.removeCallbacks(pendingTasks[0]);
                }
                if (query.length() < 2) {
                    ((PosterAdapter) adapter).setItems(new ArrayList<>());
                    statusView.setText("Digite ao menos 2 letras");
                } else {
                    statusView.setText("Buscando…");
                    pendingTasks[0] = new MediaLoader(this, query, (PosterAdapter) adapter, statusView, 0);
                    shell.mainHandler.postDelayed(pendingTasks[0], 350L);
                }
                break;
            }
        }
    }

}
