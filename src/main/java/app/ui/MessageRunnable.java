/*
 * Shows a message from the application context: mode 0 as a long toast, any other mode by clearing
 * the saved token and restarting LoginActivity with the message.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import com.p2hybrion.tv.LoginActivity;

public final class MessageRunnable implements Runnable {
    public final int mode;
    public final String message;
    public MessageRunnable(String message, int mode) {
        this.mode = mode;
        this.message = message;
    }

    @Override
    public void run() {
        switch (mode) {
        case 0: try { Toast.makeText(ApiClient.appContext, message, Toast.LENGTH_LONG).show(); } catch (Exception e) {}
        break;
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // drops the old back stack.
        default: try { ApiClient.saveToken(ApiClient.appContext, ""); Intent i = new Intent(ApiClient.appContext, LoginActivity.class); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); i.putExtra("expiredMsg", message); ApiClient.appContext.startActivity(i); } catch (Exception e) {}
        break;
        }
    }
}
