/*
 * Restyles a shell navigation button on each focus change, keeping it highlighted while focused.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;

import com.p2hybrion.tv.Shell;

public final class ShellFocusListener implements View.OnFocusChangeListener {
    public final Shell shell;
    public final ImageButton button;
    public final String key;

    public ShellFocusListener(Shell shell, ImageButton button, String key) {
        this.shell = shell;
        this.button = button;
        this.key = key;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        boolean highlighted;
        if (!hasFocus) {
            // Sem foco, o botão continua destacado se for a aba atual.
            highlighted = key.equals(shell.currentTab);
        } else {
            highlighted = true;
        }
        // The flag is recomputed on every change, so losing focus drops the highlight unless key
        // matches currentTab at that moment.
        shell.styleNavButton(button, key, highlighted);
    }
}
