/*
 * Runs one queued step chosen by mode: mode 1 moves focus within the shell's channel list, mode 0
 * forwards value as a status code to a download's listener, and any other mode treats value as an
 * AudioManager focus-change code for the event's manager. The download constructor always sets
 * mode 0, and MediaTask posts these actions to the main handler with value 0 for progress, 1 for
 * completion and 3 for cancellation.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

import audiofocus.AudioFocusEvent;
import audiofocus.AudioFocusManager;
import player.AudioFocusTarget;
import U.C_2;

/**
 * 主线程回调：mode 0 通知下载状态，mode 1 聚焦频道列表条目，其他处理音频焦点变化。
 */
public final class DeferredAction implements Runnable {

    public final int mode;
    public final Object target;
    public final int value;

    public DeferredAction(int value, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    public DeferredAction(DownloadState target, long done, long total, int value) {
        this.mode = 0;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (mode) {
        case 1:
            Shell shell = (Shell) target;
            // The row at position value may not be laid out yet. In that case findViewByPosition
            // returns null and focus falls back to the list itself, which also happens when there
            // is no layout manager.
            View tab = shell.channelList.getLayoutManager()
                    != null ? shell.channelList.getLayoutManager().findViewByPosition(value) : null;
            if (tab != null) tab.requestFocus(); else shell.channelList.requestFocus();
            return;
        case 0: {
            DownloadListener listener = ((DownloadState) target).listener;
            if (listener != null) listener.onStatus(value);
            return;
        }
        default:
            break;
        }
        // For focus codes, target must be an AudioFocusEvent; any other type fails the cast here.
        AudioFocusManager owner = ((AudioFocusEvent) target).manager;
        switch (value) {
        // Permanent loss updates the callback's player first and only then abandons focus.
        case android.media.AudioManager.AUDIOFOCUS_LOSS: {
            AudioFocusTarget focusTarget = owner.callback;
            if (focusTarget != null) {
                C_2 p = focusTarget.player;
                boolean was = p.getPlayWhenReady();
                // The second argument is 2 when playback was set to run and 1 when it was not; the
                // transient-loss branch below uses the reverse test, giving the same mapping.
                p.updatePlayWhenReady(-1, !was ? 1 : 2, was);
            }
            owner.abandonFocus();
            break;
        }
        case android.media.AudioManager.AUDIOFOCUS_GAIN: {
            // Gain sets focus state 1 before touching the player, while transient loss records
            // state 2 only after the player update.
            owner.setFocusState(1);
            AudioFocusTarget focusTarget = owner.callback;
            if (focusTarget != null) {
                C_2 p = focusTarget.player;
                p.updatePlayWhenReady(1, 1, p.getPlayWhenReady());
            }
            break;
        }
        case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
            AudioFocusTarget focusTarget = owner.callback;
            if (focusTarget != null) {
                C_2 p = focusTarget.player;
                boolean was = p.getPlayWhenReady();
                p.updatePlayWhenReady(0, was ? 2 : 1, was);
            }
            owner.setFocusState(2);
            break;
        }
        case android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            owner.setFocusState(3);
            break;
        default:
            // Codes outside the four handled values are only logged and change no state.
            ViewUtils.logIntMessage(value, "Unknown focus change type: ", "AudioFocusManager");
            break;
        }
    }
}
