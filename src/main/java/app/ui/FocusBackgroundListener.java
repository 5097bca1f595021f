/*
 * Focus-change handler shared by several screens; the kind code decides how target and widget are
 * cast and read. Most kinds put a rounded highlight from the owning Shell's makeRoundedBox on the
 * focused view and, on blur, either clear the background or restore a card-coloured one. Kind 6
 * and the default branch also animate the view's scale. Kind 0 only arms Shell.pendingAction for
 * the search field, and kind 5 also schedules a delayed EpgLoader for the focused stream on the
 * Shell's main handler.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

/** Highlights a row when focused, clears it when focus moves away. */
public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    /**
     * Any value outside 0 to 6 reaches the PosterAdapter branch, so a target of another type fails
     * there with a ClassCastException.
     */
    public final int kind;
    public final Object target;     // the Shell or the adapter that owns the view
    public final Object widget;     // the view to colour, the edit field (kind 0) or the stream JSON (kind 5)

    public FocusBackgroundListener(Object target, Object widget, int kind) {
        this.kind = kind; this.target = target; this.widget = widget;
    }

    @Override public final void onFocusChange(android.view.View v, boolean hasFocus) {
        switch (kind) {
            case 0:
                Shell shell = (Shell) target;
                // Nothing happens on blur, so the armed task stays in pendingAction until
                // KeyNavigationListener runs and clears it or a later focus replaces it.
                if (hasFocus) shell.pendingAction = new ShellKeyboardTask(shell, (EditText) widget, 2);
                break;
            case 1:
                android.graphics.drawable.GradientDrawable bg = null;
                if (hasFocus) bg = ((Shell) target).makeRoundedBox(6);
                else ((Shell) target).getClass();
                ((TextView) widget).setBackground(bg);
                break;
            case 2:
                // Both states use radius 6; the blur background is Theme.COLOR_CARD with the
                // radius converted through shell.dp.
                android.graphics.drawable.GradientDrawable b = hasFocus
                        ? ((CategoryAdapter) target).shell.makeRoundedBox(6)
                        : Theme.roundedBackground(Theme.COLOR_CARD,
                                ((CategoryAdapter) target).shell.dp(6));
                ((Button) widget).setBackground(b);
                break;
            case 3:
                MediaListAdapter adapter = (MediaListAdapter) target;
                adapter.getClass();
                android.graphics.drawable.GradientDrawable backgroundDrawable = null;
                if (hasFocus) backgroundDrawable = adapter.shell.makeRoundedBox(8);
                ((LinearLayout) widget).setBackground(backgroundDrawable);
                break;
            case 4:
                android.graphics.drawable.GradientDrawable featured = hasFocus
                        ? ((MediaListAdapter) target).shell
                                .makeRoundedBox(6)
                        : Theme.roundedBackground(Theme.COLOR_CARD,
                        ((MediaListAdapter) target).shell.dp(6));
                ((android.widget.Button) widget).setBackground(featured);
                break;
            case 5:
                StreamAdapter chAd = (StreamAdapter) target;
                chAd.getClass();
                android.graphics.drawable.GradientDrawable chBg = null;
                if (hasFocus) chBg = chAd.shell.makeRoundedBox(10);
                // The focused view itself is coloured here, because for this kind widget holds the
                // stream's JSON, not a view.
                v.setBackground(chBg);
                // replace any pending task with one for the newly focused stream, run after a short delay
                if (hasFocus && chAd.group != null) {
                    Shell sh = chAd.group.shell;
                    String sid = ((org.json.JSONObject) widget).optString("stream_id");
                    // If focus passes row A and then row B within 280 ms, A's loader is removed
                    // before it fires and only B's runs.
                    if (sh.focusDelayTask != null) sh.mainHandler.removeCallbacks(sh.focusDelayTask);
                    sh.focusDelayTask = new EpgLoader(sh, sid, chAd.group.recycler, 0);
                    sh.mainHandler.postDelayed(sh.focusDelayTask, 280);
                }
                break;
            case 6:
                ContentAdapter packAd = (ContentAdapter) target;
                packAd.getClass();
                // Scales to 1.05 on focus and back to 1.0 on blur over 120 ms; a new animate() on
                // the same properties takes over from the current scale, so a quick blur does not
                // jump.
                v.animate().scaleX(hasFocus ? 1.05f : 1.0f).scaleY(hasFocus ? 1.05f : 1.0f)
                        .setDuration(120).start();
                android.graphics.drawable.GradientDrawable pbg = hasFocus
                        ? packAd.shell.makeRoundedBox(12)
                        : Theme.roundedBackground(Theme.COLOR_RAISED,
                        packAd.shell.dp(12));
                ((LinearLayout) widget).setBackground(pbg);
                break;
            default:
                PosterAdapter postAd = (PosterAdapter) target;
                postAd.getClass();
                // Poster cards grow slightly more (1.06) and use a radius-16 highlight, and on
                // blur the background is cleared, not recoloured.
                v.animate().scaleX(hasFocus ? 1.06f : 1.0f).scaleY(hasFocus ? 1.06f : 1.0f)
                        .setDuration(120).start();
                android.graphics.drawable.GradientDrawable pgBg = null;
                if (hasFocus) pgBg = postAd.shell.makeRoundedBox(16);
                ((FrameLayout) widget).setBackground(pgBg);
                break;
        }
    }
}
