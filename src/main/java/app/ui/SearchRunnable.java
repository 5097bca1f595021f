package app.ui;

import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Busca de canais ao vivo: kind 0 dispara a busca numa thread de fundo, kind 1 faz a busca e entrega o resultado à UI.
 */
public final class SearchRunnable implements Runnable {

    public final int kind;
    public final SearchTextWatcher owner;
    public final String query;
    public final StreamAdapter adapter;
    public final TextView status;

    public SearchRunnable(SearchTextWatcher owner, String query, StreamAdapter adapter, TextView status, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.query = query;
        this.adapter = adapter;
        this.status = status;
    }

    @Override
    public void run() {
        // Kind 0 is what the watcher posts after its delay. It only starts a kind 1 copy on a new
        // thread, so the network call never runs on the UI thread.
        switch (kind) {
            case 0: {
                new Thread(new SearchRunnable(owner, query, adapter, status, 1)).start();
                break;
            }
            default: {
                // Any exception, including JSON errors, is swallowed. Nothing is posted, so the
                // list and status text stay as they were.
                try {
                    JSONArray res = ApiClient.searchItems("live", query);
                    ArrayList<JSONObject> list = Shell.toObjectList(res);
                    owner.shell.mainHandler.post(new ListCountUpdater(adapter, list, status, 1));
                } catch (Exception e) {
                    // falha na busca: a lista fica como está
                }
                break;
            }
        }
    }

}
