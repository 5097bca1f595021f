/*
 * Click handler with two modes. Mode 0 cancels the Shell's pending reload, resets the retry state
 * and shows the current item at the clicked quality index. Any other mode casts the payload to
 * T0.k_2 and dismisses its dialog.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

public final class ClickActionListener implements View.OnClickListener {

    public final int mode; public final Object payload; public final int index;
    public ClickActionListener(int index, int mode, Object payload) {
        this.mode = mode; this.payload = payload; this.index = index;
    }
    @Override public void onClick(View v) {
        final int selected = index;
        switch (mode) {
            case 0: {
                final Shell s = (Shell) payload;
                s.mainHandler.removeCallbacks(s.reloadTask); s.retryCount = 0; s.triedQualities.clear(); s.retrying = false; s.qualityIndex = selected; s.showCurrentItem(); break; }
            default: {
                final T0.k_2 adapter = (T0.k_2) payload;
                final T0.r_2 dlg = adapter.f;
                // When the index equals adapter.e, T0.r_2.b is skipped and the dialog is only
                // dismissed.
                if (selected != adapter.e) T0.r_2.b(dlg, adapter.d[selected]);
                dlg.t.dismiss(); break; }
        }
    }
}
