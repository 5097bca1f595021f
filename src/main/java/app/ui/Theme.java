/*
 * Shared colors and drawable builders for the interface. roundedBackground makes a filled shape
 * with one corner radius. buttonBackground puts two such shapes in a StateListDrawable, so a
 * focused button gets a white ring.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public abstract class Theme {
    public static final int COLOR_PANEL = Color.parseColor("#143157");
    public static final int COLOR_BASE = Color.parseColor("#081627");
    public static final int COLOR_DEEP = Color.parseColor("#050b16");
    public static final int COLOR_RAISED = Color.parseColor("#102a4c");
    public static final int COLOR_CARD = Color.parseColor("#0c2038");
    public static final int COLOR_ACCENT = Color.parseColor("#2e7df6");
    public static final int COLOR_WHITE = Color.parseColor("#ffffff");
    public static final int COLOR_MUTED = Color.parseColor("#d6e2f5");
    public static final int COLOR_SUBTLE = Color.parseColor("#93a6c4");
    public static final int COLOR_TEXT_DIM = Color.parseColor("#cbd8ee");
    public static final int COLOR_WARNING = Color.parseColor("#ffcb45");
    public static final int COLOR_ERROR = Color.parseColor("#ff3b3b");

    static {
        Color.parseColor("#1b3358");
        Color.parseColor("#1e63d8");
        Color.argb(36, 46, 125, 246);
    }

    public static GradientDrawable roundedBackground(int color, int radius) {
        // Each call builds a new drawable, so changing one caller's copy leaves the others
        // unchanged.
        GradientDrawable d = new GradientDrawable(); d.setColor(color); d.setCornerRadius(radius);
        return d;
    }

    /** A button's background for the activities without Shell: a white ring marks D-pad focus. */
    public static StateListDrawable buttonBackground(int color, int radius) {
        GradientDrawable focused = roundedBackground(color, radius);
        // The ring is a third of the radius wide but at least 2. For example, radius 12 gives 4
        // and radius 3 gives 2.
        focused.setStroke(Math.max(2, radius / 3), COLOR_WHITE);
        StateListDrawable d = new StateListDrawable();
        // The focused entry goes first because StateListDrawable uses the first matching entry.
        // The empty state set matches every state, so it acts as the fallback.
        d.addState(new int[]{android.R.attr.state_focused}, focused);
        d.addState(new int[0], roundedBackground(color, radius));
        return d;
    }
}
