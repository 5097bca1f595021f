/*
 * Runs one of twelve jobs chosen by kind: cases 0 to 11, plus a default that forwards an event.
 * Cases that call ApiClient never touch views themselves; they post a UI task to
 * Shell.mainHandler. The other cases change views or show a dialog directly, so they must run on
 * the UI thread. The four constructors put their parameters into arg0 to arg3 in different orders,
 * and each case casts the slots to match the constructor its caller used. Case 4 chains into case
 * 8 by posting a new BackgroundTask2 back to the UI handler.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.EventData;
import app.source.PeriodId;
import app.events.EventListener;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable de várias tarefas do Shell (rede em segundo plano e atualizações da UI); {@code kind} escolhe a tarefa.
 */
public final class BackgroundTask2 implements Runnable {

    /**
     * Selects the switch branch in run(); any value outside 0 to 11 falls to the default event
     * dispatch.
     */
    public final int kind;
    /**
     * Untyped slots whose meaning depends on kind; a slot holding the wrong type throws
     * ClassCastException at the cast in run().
     */
    public final Object arg0, arg1, arg2, arg3;

    /**
     * The first parameter goes to arg1 and the second to arg0. Callers that cast every argument to
     * Object, such as cases 1 and 4 of ShellClickListener2 and this class, land here.
     */
    public BackgroundTask2(Object arg1, Object arg0, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg0 = arg0;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Always kind 2; the connections view is stored in arg0, which is where case 2 reads it.
     */
    public BackgroundTask2(Shell s, TextView expiry, TextView status, TextView conns) {
        this.kind = 2;
        this.arg1 = s;
        this.arg2 = expiry;
        this.arg3 = status;
        this.arg0 = conns;
    }

    /**
     * Same as the first constructor except that the third parameter goes to arg3 and the fourth to
     * arg2. Java picks this overload whenever the fourth argument is statically a TextView, so
     * that view ends up in arg2.
     */
    public BackgroundTask2(Object arg1, Object arg0, Object arg3, TextView arg2, int kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg0 = arg0;
        this.arg3 = arg3;
        this.arg2 = arg2;
    }

    /**
     * Always kind 1, with the slots filled in parameter order.
     */
    public BackgroundTask2(String type, String id, String name, String poster) {
        this.kind = 1;
        this.arg0 = type;
        this.arg1 = id;
        this.arg2 = name;
        this.arg3 = poster;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: { // carrega gênero, nota e sinopse do VOD em segundo plano
                String q = (String) arg0;
                TextView genre = (TextView) arg2;
                TextView rating = (TextView) arg3;
                Shell s = (Shell) arg1;
                try {
                    // The VOD id is URL-encoded into the query string.
                    org.json.JSONObject r = ApiClient.getObject("/api/vod/info?id=" + ApiClient.encodeParam(q));
                    String gen = r.optString("genre", "");
                    String imdb = r.optString("rating", "");
                    String plot = r.optString("plot", "");
                    // Missing keys arrive as empty strings, so UiTask always receives non-null
                    // text.
                    s.mainHandler.post(new UiTask(genre, gen, imdb, rating, plot));
                } catch (Exception ignored) { }
                break;
            }
            case 1: { // registra o item reproduzido
                String type = (String) arg0, id = (String) arg1, name = (String) arg2, poster = (String) arg3;
                try {
                    org.json.JSONObject payload = new org.json.JSONObject()
                            .put("type", type).put("id", id).put("name", name).put("poster", poster);
                    // The response is discarded and failures are swallowed, so nothing on screen
                    // changes either way.
                    ApiClient.postJson("/api/played", payload.toString());
                } catch (Exception ignored) { }
                break;
            }
            case 2: { // carrega os dados da conta em segundo plano e preenche o cartão
                TextView expiry = (TextView) arg2;
                TextView status = (TextView) arg3;
                TextView conns = (TextView) arg0;
                Shell s = (Shell) arg1;
                try {
                    org.json.JSONObject acc = ApiClient.getObject("/api/account");
                    String exp = Shell.expiryLabel(acc);
                    // The isNull check turns a JSON null into an empty key rather than the literal
                    // text "null" that optString would return.
                    String stRaw = acc.isNull("status") ? "" : acc.optString("status");
                    String stKey = stRaw == null ? "" : stRaw.toLowerCase();
                    String st;
                    // Known statuses map to Portuguese labels; for example "Trial" is lowercased
                    // to "trial" and becomes "Teste". Unknown statuses are shown lowercased as
                    // they are, and an empty status shows a dash.
                    switch (stKey) {
                        case "active": st = "Ativo"; break;
                        case "trial": st = "Teste"; break;
                        case "expired": st = "Vencido"; break;
                        case "banned": st = "Banido"; break;
                        case "disabled": st = "Desativado"; break;
                        default: st = stKey.isEmpty() ? "—" : stKey; break;
                    }
                    String max = acc.isNull("max") ? "—" : acc.optString("max");
                    // For example, active 2 and max 5 give "2 / 5"; a null max gives "2 / —"; a
                    // missing active count falls back to "0".
                    String conn = acc.optString("active", "0") + " / " + max;
                    s.mainHandler.post(new UiUpdateTask(expiry, exp, status, st, conns, conn));
                } catch (Exception ignored) { }
                break;
            }
            case 3: { // carrega as categorias ao vivo em segundo plano
                CategoryAdapter2 catAd = (CategoryAdapter2) arg0;
                StreamAdapter streamAd = (StreamAdapter) arg3;
                TextView info = (TextView) arg2;
                Shell s = (Shell) arg1;
                try {
                    // Uses the cached fetch, unlike the archive and VOD lookups.
                    JSONArray catArr = ApiClient.getArrayCached("/api/live/categories");
                    ArrayList<JSONObject> cats = Shell.toObjectList(catArr);
                    s.mainHandler.post(new UiTask(s, catAd, cats, streamAd, info));
                } catch (Exception ignored) { }
                break;
            }
            case 4: { // POST the feedback off the UI thread, report back on it
                String msg = (String) arg0;
                Button btn = (Button) arg2;
                EditText text = (EditText) arg3;
                Shell s = (Shell) arg1;
                android.os.Handler ui = s.mainHandler;
                try {
                    // Sends {"msg": msg} as the request body.
                    JSONObject r = ApiClient.postJson("/api/feedback", new JSONObject().put("msg", msg).toString());
                    // The Object casts force the generic constructor, so btn goes to arg0 and the
                    // response to arg2, which is exactly what case 8 reads.
                    ui.post(new BackgroundTask2((Object) s, (Object) btn, (Object) r, (Object) text, 8));
                } catch (Exception e) {
                    // Any exception, whether from the network or from building the JSON, is
                    // reported through DispatchTask kind 9 instead of case 8.
                    ui.post(new DispatchTask(s, btn, 9));
                }
                break;
            }
            case 5: { // fecha o campo de busca e devolve o foco à grade
                EditText et = (EditText) arg0;
                Shell s = (Shell) arg1;
                // The keyboard is hidden before the field is set to GONE, while the field is still
                // visible.
                s.hideKeyboard(et);
                et.setVisibility(View.GONE);
                RecyclerView recycler = (RecyclerView) arg2;
                recycler.setFocusable(true);
                RecyclerView grid = (RecyclerView) arg3;
                // Lets the grid's children take focus again, then returns the grid to the top.
                grid.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
                grid.scrollToPosition(0);
                // Queued on the grid rather than run now, so it runs only after the scroll request
                // has been handed to the view.
                grid.post(new ReconnectTask(6, grid));
                break;
            }
            case 6: { // mostra "Carregando…" e carrega a categoria escolhida
                String q = (String) arg0;
                TextView c = (TextView) arg2;
                Shell s = (Shell) arg1;
                // Stores the category id as unlocked before loading, so it is already set when the
                // results arrive.
                s.unlockedCategoryId = q;
                c.setText("Carregando…");
                s.searchChannelsAsync(q, (StreamAdapter) arg3, c, null);
                break;
            }
            case 7: { // mostra o diálogo de nova versão disponível
                Shell s = (Shell) arg1;
                // A dialog needs a live window, so nothing is shown while the activity is
                // finishing.
                if (!s.isFinishing()) {
                    String ver = (String) arg0, notes = (String) arg2, url = (String) arg3;
                    // Example: ver "2.1" and empty notes give "Uma nova versão (2.1) está
                    // disponível."; ver and notes must be non-null.
                    String msg = "Uma nova versão" + (ver.isEmpty() ? "" : " (" + ver + ")") + " está disponível."
                            + (notes.isEmpty() ? "" : "\n\n" + notes);
                    new AlertDialog.Builder(s)
                            .setTitle("Atualização disponível")
                            .setMessage(msg)
                            .setPositiveButton("Atualizar agora", new UpdateDownloadListener(s, url))
                            .setNegativeButton("Agora não", null)
                            .show();
                }
                break;
            }
            case 8: { // re-enable the button, clear the field and Toast on success, else Toast the error
                Shell s = (Shell) arg1;
                Button btn = (Button) arg0;
                // Re-enables the button that ShellClickListener2 case 1 disabled before sending.
                btn.setEnabled(true);
                JSONObject r = (JSONObject) arg2;
                // A missing "ok" counts as failure; in that case the field keeps its text and the
                // server's "error" message is shown, or a default message if there is none.
                if (r.optBoolean("ok")) {
                    ((EditText) arg3).setText("");
                    s.showToast("✅ Obrigado! Enviado.");
                } else {
                    s.showToast(r.optString("error", "Não foi possível enviar"));
                }
                break;
            }
            case 9: { // loads the archive catch-up programs in the background
                String sid = (String) arg0;
                TextView title = (TextView) arg2;
                RecyclerView recycler = (RecyclerView) arg3;
                Shell s = (Shell) arg1;
                try {
                    // The stream id is URL-encoded into the query string.
                    JSONArray arr = ApiClient.getArray("/api/live/archive?stream_id=" + ApiClient.encodeParam(sid));
                    ArrayList<JSONObject> list = Shell.toObjectList(arr);
                    s.mainHandler.post(new UiTask(s, recycler, list, sid, title));
                } catch (Exception e) {
                    // falha ignorada
                }
                break;
            }
            case 10: { // monta a playlist de canais numa thread de fundo
                String p2pAll = (String) arg0;
                String sid = (String) arg2;
                JSONObject ch = (JSONObject) arg3;
                Shell s = (Shell) arg1;
                android.os.Handler ui = s.mainHandler;
                try {
                    JSONArray arr = ApiClient.liveStreams(p2pAll);
                    ArrayList<JSONObject> list = new ArrayList<>();
                    int index = 0;
                    // Null entries are skipped, so index is a position in list and not in arr. For
                    // example, [A, null, B] with B matching sid gives list [A, B] and index 1.
                    // With no match the index stays 0, and with duplicate ids the last match wins.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.optJSONObject(i);
                        if (o == null) continue;
                        if (sid.equals(o.optString("stream_id"))) index = list.size();
                        list.add(o);
                    }
                    // a posição do canal é contada entre os itens não nulos
                    ui.post(new P2pTask(s, list, ch, index));
                } catch (Exception ex) {
                    // On failure the channel is handed to DispatchTask kind 4 instead of opening
                    // the playlist.
                    ui.post(new DispatchTask(s, ch, 4));
                }
                break;
            }
            case 11: { // mostra o estado do download do item
                MediaListAdapter host = (MediaListAdapter) arg1;
                String id = (String) arg0;
                boolean live = DownloadStore.isActive(id);
                ProgressRingView ring = (ProgressRingView) arg3;
                ring.setVisibility(live ? View.VISIBLE : View.GONE);
                TextView btn = (TextView) arg2;
                if (live) {
                    int p = DownloadStore.getPercent(id);
                    // Clamps the percent into 0 to 100: −7 becomes 0, 130 becomes 100, and 55
                    // stays 55.
                    int pct = Math.max(0, Math.min(100, p < 0 ? 0 : p));
                    // Redraws the ring only when the value changed.
                    if (pct != ring.progress) {
                        ring.progress = pct;
                        ring.invalidate();
                    }
                    btn.setText("Baixando…");
                } else {
                    // Once the download is no longer active, the item is labelled ready or
                    // incomplete according to DownloadStore.isComplete.
                    if (DownloadStore.isComplete(host.shell, id)) {
                        btn.setText("▶ Pronto p/ assistir");
                    } else {
                        btn.setText("⚠ Incompleto");
                    }
                }
                break;
            }
            default: { // entrega o evento ao listener com o índice do despachante
                // Here arg1 must be an IndexedDispatcher; its index is passed to the listener
                // along with the period id and the event data.
                int index = ((IndexedDispatcher) arg1).index;
                ((EventListener) arg0).onEvent(index, (PeriodId) arg2, (EventData) arg3);
                break;
            }
        }
    }

}
