/*
 * Handles a click by running the action chosen by kind, casting arg0 to arg2 to the types that
 * action needs. Case 0 closes the given dialog and opens a two-field dialog for changing the adult
 * PIN. Case 1 checks the feedback text, disables the button and starts BackgroundTask2 kind 4 on a
 * new thread. Case 2 loads a section into the content frame, case 3 opens PlayerActivity in
 * timeshift mode, and any other kind shows a series' episodes.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.p2hybrion.tv.PlayerActivity;
import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

/**
 * Click listener for several Shell actions; {@code kind} selects the action.
 */
public final class ShellClickListener2 implements View.OnClickListener {

    public final int kind;
    public final Object arg0, arg1, arg2;

    public ShellClickListener2(Object arg0, Object arg1, Object arg2, int kind) {
        this.kind = kind;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: { // abre o diálogo de alterar a senha do adulto
                Shell s = (Shell) arg0;
                AlertDialog dialog = (AlertDialog) arg1;
                Runnable refresh = (Runnable) arg2;
                // The calling dialog is closed before the new one is built.
                dialog.dismiss();
                EditText curEt = s.makeSearchField("Senha atual");
                // Each field gets a generated view id.
                curEt.setId(View.generateViewId());
                EditText newEt = s.makeSearchField("Nova senha");
                newEt.setId(View.generateViewId());
                // Next on the current-PIN field moves on, and Done on the new-PIN field finishes
                // input.
                curEt.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
                newEt.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                // Senha ATUAL em cima, NOVA embaixo.
                LinearLayout box = new LinearLayout(s);
                box.setOrientation(LinearLayout.VERTICAL);
                int p = s.dp(20);
                box.setPadding(p, s.dp(8), p, 0);
                box.addView(s.makeSubtitle("Senha ATUAL (padrão 0000):"));
                box.addView(curEt);
                box.addView(s.makeSubtitle("NOVA senha (mín. 4 dígitos):"));
                box.addView(newEt);
                // The positive button has no listener here; ChangePinShowListener receives the
                // dialog and both fields once the dialog is shown.
                AlertDialog d = new AlertDialog.Builder(s)
                        .setTitle("Alterar senha (adulto)")
                        .setMessage("Em cima, a senha ATUAL (padrão 0000). Embaixo, a NOVA senha.")
                        .setView(box)
                        .setPositiveButton("Salvar", null)
                        .setNegativeButton("Cancelar", null)
                        .create();
                d.setOnShowListener(new ChangePinShowListener(d, curEt, newEt, s, refresh));
                d.show();
                // Posted after show() so that RetryAction runs on the field once it is attached.
                curEt.post(new RetryAction(curEt));
                break;
            }
            case 1: { // botão "Enviar" do feedback
                Shell s = (Shell) arg0;
                EditText msgIn = (EditText) arg1;
                Button btn = (Button) arg2;
                String msg = msgIn.getText().toString().trim();
                // The trimmed text must have at least 3 characters: "ok" gets the reminder toast,
                // while "boa" is sent.
                if (msg.length() < 3) {
                    s.showToast("Escreva seu feedback");
                    break;
                }
                // The button stays disabled until BackgroundTask2 case 8 handles the response,
                // which stops the message from being sent twice.
                btn.setEnabled(false);
                // The Object casts select the generic constructor, which puts msg in arg0 and btn
                // in arg2, as case 4 expects.
                new Thread(new BackgroundTask2((Object) s, (Object) msg, (Object) btn, (Object) msgIn, 4)).start();
                break;
            }
            case 2: { // troca o conteúdo da direita pela seção escolhida
                Shell s = (Shell) arg0;
                String tabId = (String) arg1;
                FrameLayout content = (FrameLayout) arg2;
                s.loadSectionInto(tabId, content);
                break;
            }
            case 3: { // abre o programa em timeshift no player
                MediaListAdapter host = (MediaListAdapter) arg0;
                String sid = (String) arg1;
                JSONObject meta = (JSONObject) arg2;
                // The intent is built on host.shell, so the player starts from that activity.
                Intent i = new Intent(host.shell, PlayerActivity.class);
                i.putExtra("kind", "timeshift");
                i.putExtra("id", sid);
                // The start and duration come from the program's metadata; missing keys are sent
                // as empty strings.
                i.putExtra("start", meta.optString("start_param"));
                i.putExtra("dur", meta.optString("dur"));
                host.shell.startActivity(i);
                break;
            }
            // Every kind other than 0–3 lands here and expects a MediaListAdapter, a series id and a
            // name.
            default: {
                // Any kind other than 0 to 3 lands here.
                MediaListAdapter host = (MediaListAdapter) arg0;
                String sid = (String) arg1;
                String name = (String) arg2;
                host.shell.showSeriesEpisodes(sid, name);
                break;
            }
        }
    }

}
