/*
 * Covers the login screen and the session lifetime. Shell without a token redirects to login, and
 * the screen shows its empty-field and wrong-password messages. Normal and trial logins start
 * Shell, an expired trial sends the user back with a message and a cleared token, and the menu
 * logs out. Robolectric keeps one started-activity queue for the whole app, so lastStarted drains
 * it and is also called just to throw away older entries before an action.
 */
package com.p2hybrion.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.ui.ApiClient;
import app.ui.MenuClickListener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    static String started(Intent i) {
        // A null intent maps to null, so the assertion reports that nothing was started.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The last activity started since the previous call (Robolectric keeps one queue for the app). */
    static Intent lastStarted() {
        Intent i, last = null;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) last = i;
        return last;
    }

    static String token() {
        // The session token lives in the "p2h" preferences; an empty string means logged out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("p2h", 0).getString("token", "");
    }

    @Test
    public void loginAndTrial() {
        Shell first = Robolectric.buildActivity(Shell.class).setup().get();
        assertEquals(LoginActivity.class.getName(), started(shadowOf(first).getNextStartedActivity()));

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.loginButton.performClick();
        // An empty username is rejected before any request is made, so no wait is needed.
        assertEquals("Digite o usuário", a.statusText.getText().toString());
        a.usernameInput.setText("demo");
        a.passwordInput.setText("errada");
        a.loginButton.performClick();
        waitFor(() -> a.statusText.getText().toString().equals("Usuário ou senha inválidos"));

        assertEquals(Shell.class.getName(), started(login()));
        assertTrue(!token().isEmpty());

        LoginActivity t = Robolectric.buildActivity(LoginActivity.class).setup().get();
        t.trialButton.performClick();
        waitFor(t::isFinishing);
        assertEquals(Shell.class.getName(), started(shadowOf(t).getNextStartedActivity()));
    }

    @Test
    public void expiryAndLogout() throws Exception {
        // A trial of zero seconds: the next API answer is "expired".
        backend.trialSeconds = 0;
        // With trialSeconds at 0 the new trial is already over; the value is restored once the
        // login is done, so later requests in the run get normal trials.
        LoginActivity t = Robolectric.buildActivity(LoginActivity.class).setup().get();
        t.trialButton.performClick();
        waitFor(t::isFinishing);
        backend.trialSeconds = 3600;
        // The call runs on its own thread because it blocks on the network; the expired answer
        // makes the client start the login screen.
        new Thread(() -> { try { ApiClient.getObject("/api/account"); } catch (Exception ignored) {} }).start();
        // Drops the Shell start left by the trial login, so only the redirect is caught next.
        lastStarted();
        Intent[] back = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        waitFor(() -> (back[0] = lastStarted()) != null);
        assertEquals(LoginActivity.class.getName(), started(back[0]));
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, back[0]).setup().get();
        // The redirected login screen shows the expiry message, and the token is gone from the
        // preferences.
        assertEquals("Seu período de teste terminou.", l.statusText.getText().toString());
        assertEquals("", token());

        Shell shell = startShell();
        lastStarted();
        // Menu entry 1 logs out: it starts the login screen and clears the token both in the
        // preferences and in ApiClient.
        new MenuClickListener(shell, 1).onClick(null);
        assertEquals(LoginActivity.class.getName(), started(lastStarted()));
        assertEquals("", token());
        assertEquals("", ApiClient.token);
    }
}
