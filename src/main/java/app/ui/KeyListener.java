/*
 * Limits DPAD movement out of adapter rows, based on the row position and on kind. Kind 0 and the
 * default kind serve a ContentAdapter, and kind 1 serves a StreamAdapter. Only key presses are
 * handled. Returning true consumes the key so focus stays put, while false lets normal focus
 * search run. Moving left from the first content row hands focus back to the shell's current tab.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Navegação por DPAD dentro das listas dos adapters.
public final class KeyListener implements View.OnKeyListener {
    public final int kind;
    public final RecyclerView.Adapter<?> host;
    /**
     * Adapter position of the row this listener was attached to, fixed at construction.
     */
    public final int index;

    public KeyListener(RecyclerView.Adapter<?> host, int position, int kind) {
        this.kind = kind;
        this.host = host;
        this.index = position;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (kind) {
            case 0: {
                ContentAdapter adapter = (ContentAdapter) host;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    // Down is always consumed here, so focus can never leave a content row
                    // downward.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (index == 0) {
                            adapter.shell.focusCurrentTab();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
            case 1: {
                StreamAdapter adapter = (StreamAdapter) host;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down is consumed only on the last stream. With 3 streams, index 2
                        // returns true and keeps focus, while index 1 returns false so focus moves
                        // on.
                        if (index != adapter.streams.size() - 1) return false;
                        return true;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left runs the adapter's selector and consumes the key. When no selector
                        // is set, the key passes through.
                        SwitchRunnable runnable = adapter.selector;
                        if (runnable == null) return false;
                        runnable.run();
                        return true;
                    default:
                        return false;
                }
            }
            default: {
                ContentAdapter adapter = (ContentAdapter) host;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Unlike kind 0, down is not blocked here; only left on the first row is handled.
                if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT || index != 0) {
                    return false;
                }
                adapter.shell.focusCurrentTab();
                return true;
            }
        }
    }
}
