package com.p2hybrion.tv;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.ApiClient;
import app.ui.LoginClickListener;
import app.ui.Theme;

/** Login screen: user and password, or a trial. Also where logout and session expiry land ("expiredMsg"). */
public class LoginActivity extends Activity {
    public EditText usernameInput;
    public EditText passwordInput;
    public TextView statusText;
    public Button loginButton, trialButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiClient.init(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Theme.COLOR_BASE);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(28), dp(24), dp(28), dp(24));
        card.setBackground(Theme.roundedBackground(Theme.COLOR_CARD, dp(12)));
        root.addView(card, new LinearLayout.LayoutParams(dp(420), ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(this);
        title.setText("P2Hybrion TV");
        title.setTextColor(Theme.COLOR_WHITE);
        title.setTextSize(26);
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        usernameInput = input("Usuário");
        usernameInput.setText(ApiClient.user);
        card.addView(usernameInput);
        passwordInput = input("Senha");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        card.addView(passwordInput);

        loginButton = button("Entrar", Theme.COLOR_ACCENT);
        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        card.addView(loginButton);
        trialButton = button("Testar grátis", Theme.COLOR_RAISED);
        trialButton.setOnClickListener(new LoginClickListener(this, 1));
        card.addView(trialButton);

        statusText = new TextView(this);
        statusText.setTextColor(Theme.COLOR_SUBTLE);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, dp(12), 0, 0);
        card.addView(statusText);
        String expired = getIntent().getStringExtra("expiredMsg");
        if (expired != null && !expired.isEmpty()) showStatus(expired, false);
        setContentView(root);
        usernameInput.requestFocus();
    }

    /** Callable from any thread: the login and trial workers report through it. Busy disables the buttons. */
    public void showStatus(final String msg, final boolean busy) {
        runOnUiThread(() -> {
            statusText.setText(msg);
            statusText.setTextColor(busy ? Theme.COLOR_MUTED : Theme.COLOR_ERROR);
            loginButton.setEnabled(!busy);
            trialButton.setEnabled(!busy);
        });
    }

    int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    EditText input(String hint) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setSingleLine(true);
        e.setTextColor(Theme.COLOR_WHITE);
        e.setHintTextColor(Theme.COLOR_SUBTLE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        e.setLayoutParams(lp);
        return e;
    }

    Button button(String label, int color) {
        Button b = new Button(this);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextColor(Theme.COLOR_WHITE);
        b.setBackground(Theme.buttonBackground(color, dp(6)));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        b.setLayoutParams(lp);
        return b;
    }
}
