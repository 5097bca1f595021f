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
        LoginActivity loginActivity = activity;
        switch (mode) {
        case 0: { String user = loginActivity.usernameInput.getText().toString().trim();
            String pass = loginActivity.passwordInput.getText().toString().trim();
            if (user.isEmpty()) { loginActivity.statusText.setText("Digite o usuário"); return; }
            loginActivity.showStatus("Entrando…", true);
            new Thread(new SwitchRunnable(loginActivity, user, pass, 0)).start();
        break; }
        default: {
            loginActivity.showStatus("Liberando teste…", true);
            new Thread(new TrialTask(loginActivity, 1)).start();
        break; }
        }
    }
}
