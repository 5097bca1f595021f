package app.ui;

import android.content.Intent;

import com.p2hybrion.tv.LoginActivity;
import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

/**
 * Kind 1 (worker thread) asks the server for a trial account for this device and keeps its token
 * as a login does; kind 2 (UI thread) enters the app once a token is saved.
 */
public final class TrialTask implements Runnable {
    public final LoginActivity activity;
    public final int kind;

    public TrialTask(LoginActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        LoginActivity activity = this.activity;
        switch (kind) {
            case 1: {
                try {
                    JSONObject resp = ApiClient.getObject("/api/trial?dev=" + ApiClient.encodeParam(ApiClient.deviceId));
                    String token = resp.optString("token", "");
                    if (!token.isEmpty()) {
                        ApiClient.saveToken(activity, token);
                        ApiClient.saveUser(activity, resp.optString("username", ""));
                        activity.runOnUiThread(new TrialTask(activity, 2));
                    } else {
                        activity.showStatus(resp.optString("error", "Teste indisponível"), false);
                    }
                } catch (Exception e) {
                    activity.showStatus("Sem conexão. Tente de novo.", false);
                }
                return;
            }
            default:
                activity.startActivity(new Intent(activity, Shell.class));
                activity.finish();
        }
    }
}
