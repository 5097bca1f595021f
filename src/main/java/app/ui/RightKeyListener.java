/*
 * Consumes only D-pad right key presses, so they never move focus from this view. Key releases and
 * other keys pass through.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class RightKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        }
    }
