/*
 * Runs a focus-change action chosen by an integer code against a target whose type that code
 * fixes; a mismatched target makes the cast throw ClassCastException.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.PlayerActivity;

public final class FocusActionListener implements View.OnFocusChangeListener {
    public final int action;
    public final Object target;

    public FocusActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.action) {
            case 0:
                ((PlayerActivity) target).overlayLayout.setAlpha(hasFocus ? 1.0f : 0.92f);
                return;
            case 1: {
                PlayerActivity activity = (PlayerActivity) target;
                if (!hasFocus) {
                    activity.hidePreviewTask.run();
                }
                return;
            }
            // Any other code runs the target on every change, gained or lost.
            default: {
                ((Runnable) target).run();
                return;
            }
        }
    }
}
