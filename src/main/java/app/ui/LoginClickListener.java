/*
 * Handles the two login-screen buttons. Mode 0 checks the typed username and runs the login
 * request off the UI thread through SwitchRunnable mode 0; any other mode starts a trial through
 * TrialTask on a new thread.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final LoginActivity activity;
    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
        case 0: { String user = activity.usernameInput.getText().toString().trim();
            String pass = activity.passwordInput.getText().toString().trim();
            // Only an empty username blocks the request; an empty password is still sent.
            if (user.isEmpty()) { activity.statusText.setText("Digite o usuário"); return; }
            activity.showStatus("Entrando…", true);
            new Thread(new SwitchRunnable(activity, user, pass, 0)).start();
        break; }
        default: {
            activity.showStatus("Liberando teste…", true);
            new Thread(new TrialTask(activity, 1)).start();
        break; }
        }
    }
}
