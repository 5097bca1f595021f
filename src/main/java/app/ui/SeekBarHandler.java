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
        PlayerActivity playerActivity = activity;
        // Ending a drag cancels the pending preview seek and shows the controls again.
        playerActivity.handler.removeCallbacks(playerActivity.previewSeekTask);
        playerActivity.showControls();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            PlayerActivity playerActivity = activity;
            if (playerActivity.player != null) {
                long duration = playerActivity.player.B();
                // With no positive duration no target can be computed, so the drag changes neither
                // the text nor the position.
                if (duration <= 0) return;
                // The math reads progress as thousandths of the duration. For example, progress
                // 250 with duration 600,000 ms gives a target of 150,000 ms.
                double fraction = progress / 1000.0;
                long target = (long)(duration * fraction);
                playerActivity.currentTimeText.setText(Shell.formatDuration(target));
                if (playerActivity.previewEnabled) {
                    playerActivity.previewFrame.setVisibility(View.VISIBLE);
                    if (playerActivity.previewPlayerView != null) playerActivity.previewPlayerView.setVisibility(View.VISIBLE);
                    playerActivity.previewTimeText.setText(Shell.formatDuration(target));
                    playerActivity.showControls();
                    // Posiciona o preview alinhado ao ponto da barra, sem passar da borda esquerda.
                    int w = playerActivity.seekBar.getWidth() - playerActivity.seekBar.getPaddingLeft() - playerActivity.seekBar.getPaddingRight();
                    int fx = Math.max(playerActivity.dpToPx(8), playerActivity.seekBar.getLeft() + playerActivity.seekBar.getPaddingLeft() + (int)(fraction * w) - playerActivity.dpToPx(75));
                    android.widget.FrameLayout.LayoutParams pflp = (android.widget.FrameLayout.LayoutParams)playerActivity.previewFrame.getLayoutParams();
                    pflp.leftMargin = fx;
                    playerActivity.previewFrame.setLayoutParams(pflp);
                    playerActivity.handler.removeCallbacks(playerActivity.previewSeekTask);
                    playerActivity.previewSeekMs = target;
                    // Re-posted on every drag step, so previewSeekTask runs only after 90 ms without
                    // movement.
                    playerActivity.handler.postDelayed(playerActivity.previewSeekTask, 90);
                } // fim do ramo de preview
                // Debounce do seek real.
                playerActivity.handler.removeCallbacks(playerActivity.seekTask);
                playerActivity.pendingSeekMs = target;
                // Only the last target survives. pendingSeekMs is overwritten each step, and
                // seekTask runs 350 ms after the final change.
                playerActivity.handler.postDelayed(playerActivity.seekTask, 350);
            }
        }
    }
}
