/*
 * Moves D-pad focus for two layouts picked by mode: mode 0 jumps between a text field and a
 * button, and any other mode steps right through a PosterAdapter row, scrolling first when the
 * next item isn't laid out yet. Key-up events are never consumed.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public final class KeyNavigationListener2 implements View.OnKeyListener {
    /**
     * Mode 0 uses first as the EditText and second as the Button. Any other value uses first as
     * the PosterAdapter and second as the row's ViewHolder.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public KeyNavigationListener2(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent e) {
        switch (mode) {
        case 0:
            if (e.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { ((EditText) first).requestFocus(); return true; }
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
            Button button = (Button) second;
            // A missing button leaves DPAD_DOWN unconsumed, so default focus search handles it.
            if (button == null) return false;
            button.requestFocus();
        return true;
        default:
            PosterAdapter a = (PosterAdapter) first; if (e.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
                                int pos = ((RecyclerView.ViewHolder) second).getBindingAdapterPosition();
                                // NO_POSITION (-1) means the holder is unbound, so the key passes
                                // on. On the last item the key is consumed so focus can't leave
                                // the row, e.g. 10 items and pos 9.
                                if (pos == -1) return false; if (pos >= a.items.size() - 1) return true;
                                RecyclerView p = v.getParent() instanceof RecyclerView ? (RecyclerView) v.getParent() : null;
                                if (p == null) return false; int ti = pos + 1; RecyclerView.ViewHolder h = p.findViewHolderForAdapterPosition(ti);
                                View t = (h != null) ? h.itemView : null;
                                // When the next item has no view yet, the list scrolls to it and a
                                // posted FocusItemTask retries the focus after layout.
                                if (t != null) t.requestFocus();
                                else { p.scrollToPosition(ti); p.post(new FocusItemTask(p, ti, 1)); }
                return true;
        }
    }
}
