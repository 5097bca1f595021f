/*
 * Swaps a button's background as its focus changes. A focused button always gets the shell's
 * rounded box. An unfocused one goes back to a rounded fill whose colour depends on kind, with the
 * radius converted by the shell from 6 dp.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.p2hybrion.tv.Shell;

// Troca o fundo do botão conforme ele ganha ou perde o foco.
public final class BackgroundFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Shell shell;
    public final Button button;

    public BackgroundFocusListener(Shell owner, Button button, int kind) {
        this.kind = kind;
        this.shell = owner;
        this.button = button;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GradientDrawable bg;
        // Kind 0 restores the card colour when focus leaves, and every other kind restores the
        // accent colour, so 0 is the only distinct case.
        switch (kind) {
            case 0:
                bg = hasFocus ? shell.makeRoundedBox(6)
                        : Theme.roundedBackground(Theme.COLOR_CARD, shell.dp(6));
                button.setBackground(bg);
                return;
            default:
                bg = hasFocus ? shell.makeRoundedBox(6)
                        : Theme.roundedBackground(Theme.COLOR_ACCENT, shell.dp(6));
                button.setBackground(bg);
                return;
        }
    }
}
