package app.ui;

import android.widget.TextView;

import com.p2hybrion.tv.Shell;

/**
 * Sets a failure message on the label. Kind 2 and every kind not listed share "Falha ao
 * carregar.".
 */
public final class ErrorTextSetter implements Runnable {
    public final TextView label;
    public final int kind;

    public ErrorTextSetter(TextView textView, int kind) {
        super();
        this.kind = kind;
        this.label = textView;
    }

    @Override 
    public final void run() {
        TextView label = this.label;
        switch(this.kind) {
            case 0: {
                String[] tabIds = Shell.tabIds;
                label.setText("Falha A–Z.");
                return;
            }
            case 1: {
                String[] tabIds = Shell.tabIds;
                label.setText("Falha.");
                return;
            }
            case 2: {
                String[] tabIds = Shell.tabIds;
                label.setText("Falha ao carregar.");
                return;
            }
        }

        String[] tabIds = Shell.tabIds;
        label.setText("Falha ao carregar.");
    }
}
