/*
 * Runnable that writes a fixed failure message, picked by kind, into a TextView; UiTask posts it
 * to the shell's mainHandler when a load fails.
 */
package app.ui;

import android.widget.TextView;

public final class ErrorTextSetter implements Runnable {
    public final TextView label;
    public final int kind;

    public ErrorTextSetter(TextView textView, int kind) {
        this.kind = kind;
        this.label = textView;
    }

    @Override 
    public final void run() {
        switch(this.kind) {
            case 0: {
                label.setText("Falha A–Z.");
                return;
            }
            case 1: {
                label.setText("Falha.");
                return;
            }
            case 2: {
                label.setText("Falha ao carregar.");
                return;
            }
        }

        // Any kind other than 0 or 1 gets the same text as kind 2.
        label.setText("Falha ao carregar.");
    }
}
