/*
 * Fills a focused view with the accent color and turns the background back to transparent when
 * focus leaves.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

public final class FocusHighlightListener3 implements View.OnFocusChangeListener {
        /**
         * Always transparent; the constructor sets it.
         */
        public final int backgroundColor;

        public FocusHighlightListener3() {
            this.backgroundColor = Color.TRANSPARENT;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            view.setBackgroundColor(hasFocus ? Theme.COLOR_ACCENT : backgroundColor);
        }
    }
