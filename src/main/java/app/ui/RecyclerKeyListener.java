package app.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

/**
 * Trata as setas do controle na lista: com allowRight, a seta para a direita é consumida;
 * a seta para baixo chama {@link Shell#scrollToTop} e é consumida.
 */
public final class RecyclerKeyListener implements View.OnKeyListener {

    public final CategoryAdapter owner;
    public final boolean allowRight;
    public final RecyclerView list;

    public RecyclerKeyListener(CategoryAdapter owner, boolean allowRight, RecyclerView list) {
        this.owner = owner;
        this.allowRight = allowRight;
        this.list = list;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent ev) {
        // Only key-down is handled. Key-up returns false and passes through untouched.
        if (ev.getAction() != KeyEvent.ACTION_DOWN) return false;
        // Consuming right keeps focus from leaving the list in that direction.
        if (allowRight && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) return true;
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
        Shell.scrollToTop(list);
        // Returning true stops the default downward focus move after scrolling.
        return true;
    }

}
