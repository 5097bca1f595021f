/*
 * Restyles a button when its focus changes. Focus gives it one rounded fill and white text, and
 * losing focus gives another fill and muted text.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.p2hybrion.tv.Shell;

public final class ButtonFocusListener implements View.OnFocusChangeListener {

    public final Shell shell; public final Button button; public final boolean locked;
    public ButtonFocusListener(Shell shell, boolean locked, Button button) {
        this.shell = shell; this.locked = locked; this.button = button;
    }
    @Override public void onFocusChange(View v, boolean hasFocus) {
        // A locked button keeps whatever look it already has.
        if (locked) return;
        button.setBackground(Theme.roundedBackground(hasFocus ? 0xCC3A8DFF : 0x33FFFFFF, shell.dp(6)));
        button.setTextColor(hasFocus ? Theme.COLOR_WHITE : Theme.COLOR_MUTED);
    }
}
