package app.ui;

import android.view.View;
import android.widget.SeekBar;

import com.p2hybrion.tv.PlayerActivity;
import com.p2hybrion.tv.Shell;

public final class SeekBarHandler implements SeekBar.OnSeekBarChangeListener {
    public final PlayerActivity activity;

    public SeekBarHandler(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Ending a drag cancels the pending preview seek and shows the controls again.
        activity.handler.removeCallbacks(activity.previewSeekTask);
        activity.showControls();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
                if (activity.player != null) {
                long duration = activity.player.B();
                // With no positive duration no target can be computed, so the drag changes neither
                // the text nor the position.
                if (duration <= 0) return;
                // The math reads progress as thousandths of the duration. For example, progress
                // 250 with duration 600,000 ms gives a target of 150,000 ms.
                double fraction = progress / 1000.0;
                long target = (long)(duration * fraction);
                activity.currentTimeText.setText(Shell.formatDuration(target));
                if (activity.previewEnabled) {
                    activity.previewFrame.setVisibility(View.VISIBLE);
                    if (activity.previewPlayerView != null) activity.previewPlayerView.setVisibility(View.VISIBLE);
                    activity.previewTimeText.setText(Shell.formatDuration(target));
                    activity.showControls();
                    // Posiciona o preview alinhado ao ponto da barra, sem passar da borda esquerda.
                    int w = activity.seekBar.getWidth() - activity.seekBar.getPaddingLeft() - activity.seekBar.getPaddingRight();
                    int fx = Math.max(activity.dpToPx(8), activity.seekBar.getLeft() + activity.seekBar.getPaddingLeft() + (int)(fraction * w) - activity.dpToPx(75));
                    android.widget.FrameLayout.LayoutParams pflp = (android.widget.FrameLayout.LayoutParams)activity.previewFrame.getLayoutParams();
                    pflp.leftMargin = fx;
                    activity.previewFrame.setLayoutParams(pflp);
                    activity.handler.removeCallbacks(activity.previewSeekTask);
                    activity.previewSeekMs = target;
                    // Re-posted on every drag step, so previewSeekTask runs only after 90 ms without
                    // movement.
                    activity.handler.postDelayed(activity.previewSeekTask, 90);
                } // fim do ramo de preview
                // Debounce do seek real.
                activity.handler.removeCallbacks(activity.seekTask);
                activity.pendingSeekMs = target;
                // Only the last target survives. pendingSeekMs is overwritten each step, and
                // seekTask runs 350 ms after the final change.
                activity.handler.postDelayed(activity.seekTask, 350);
            }
        }
    }
}
