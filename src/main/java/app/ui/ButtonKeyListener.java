/*
 * Pressing DPAD down on the listened view moves focus to a stored view. Kind 0 treats that view as
 * a Button, and every other kind treats it as an EditText.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

// Ao apertar DPAD para baixo, move o foco para a view guardada.
public final class ButtonKeyListener implements View.OnKeyListener {
    public final int kind;
    public final TextView view;

    public ButtonKeyListener(TextView t, int kind) {
        this.kind = kind;
        this.view = t;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0:
                // Only the press of DPAD down is acted on. Key-up events and other keys return
                // false, so normal key handling continues.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Button b = (Button) view;
                    // When the stored view is null the key is not consumed, and default focus
                    // search runs instead.
                    if (b != null) {
                        b.requestFocus();
                        return true;
                    }
                }
                return false;
            default:
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ((EditText) view).requestFocus();
                    return true;
                }
                return false;
        }
    }
}
