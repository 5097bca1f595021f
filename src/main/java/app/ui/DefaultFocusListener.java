package app.ui;

import android.view.View;

// Aumenta levemente a view enquanto ela tem o foco.
public final class DefaultFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // The view grows 5% while focused and returns to normal size on focus loss, over 120 ms.
        float target = hasFocus ? 1.05f : 1.0f;
        v.animate().scaleX(target).scaleY(target).setDuration(120).start();
    }
}
