/*
 * Each mode is a job on the shell's main handler, and the shell's playing flag controls whether it
 * continues. Modes 1 to 3 stop rescheduling once nothing is playing, with mode 1 hiding the badge
 * first. Mode 0 repeats every 150 s regardless. The default branch runs once per post and retries
 * playback, rotating through qualities not yet recorded in triedQualities.
 */
package app.ui;

import android.view.View;

import com.p2hybrion.tv.Shell;

import org.json.JSONArray;

/**
 * 主线程周期任务：后台刷新、P2P 速率显示、预取流以及播放失败时切换清晰度。
 */
public final class HideControlsTask implements Runnable {

    public final Shell shell;
    public final int mode;

    public HideControlsTask(Shell shell, int mode) {
        this.mode = mode;
        this.shell = shell;
    }

    @Override
    public void run() {
        switch (mode) {
        case 3: {
            if (shell.playing) {
                new Thread(new BackgroundTask(1)).start();
                shell.mainHandler.postDelayed(this, 15000);
            }
            break;
        }
        case 2: {
            if (shell.playing) {
                shell.prefetchStreams(true);
                shell.mainHandler.postDelayed(this, 30000);
            }
            break;
        }
        case 1: {
        if (!shell.playing) {
            View hb = shell.infoBadge;
            if (hb != null) hb.setVisibility(View.GONE);
            break;
        }
        try {
            if (shell.controlsShown && shell.infoBadge != null) {
                long p2p = P2pEngine.getInstance(this.shell).p2pBytes;
                // The rate is derived from a cumulative P2P byte counter sampled once per second.
                // With no prior sample, or if the counter went backwards, the rate resets to 0.
                long now = System.currentTimeMillis();
                // 平滑后的 P2P 下载速率（KB/s）
                if (shell.lastP2pSampleAt > 0 && p2p >= shell.lastP2pBytes) {
                    double dt = (now - shell.lastP2pSampleAt) / 1000.0;
                    if (dt > 0) {
                        double kbs = (p2p - shell.lastP2pBytes) / dt / 1024.0;
                        // Exponential smoothing: with a previous rate of 100 KB/s and 200 KB/s
                        // measured now, the new rate is 100*0.6 + 200*0.4 = 140 KB/s.
                        shell.p2pRateKbs = shell.p2pRateKbs * 0.6 + kbs * 0.4;
                    }
                } else shell.p2pRateKbs = 0;
                shell.lastP2pBytes = p2p;
                shell.lastP2pSampleAt = now;
                long h = Math.round(shell.p2pRateKbs);
                shell.infoBadge.setText("P2P ↓ " + h + " KB/s");
                shell.infoBadge.setTextColor(0xCCFFFFFF);
                shell.infoBadge.setVisibility(View.VISIBLE);
            } else {
                View hb = shell.infoBadge;
                if (hb != null) hb.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}
        this.shell.mainHandler.postDelayed(this, 1000);
        break;
        }
        case 0: {
            Thread t = new Thread(new BackgroundTask(3));
            t.start();
            // BackgroundTask 3 starts every cycle, and task 2 only while nothing is playing.
            if (!shell.playing) new Thread(new BackgroundTask(2)).start();
            shell.mainHandler.postDelayed(this, 150 * 1000);
            break;
        }
        default: {
            // Once retrying is set, every quality has failed and this branch does nothing while
            // the flag stays set. Up to two failures simply replay the current item.
            if (!shell.playing || shell.retrying) break;
            // 连续失败超过 2 次时换到下一个还没试过的清晰度
            if (shell.retryCount > 2) {
                shell.retryCount = 0;
                // The failing index is recorded first, so the scan below can never pick it again.
                shell.triedQualities.add(shell.qualityIndex);
                int nextIndex = -1;
                JSONArray qs = shell.qualities;
                if (qs != null && qs.length() != 0) {
                    final int n = shell.qualities.length();
                    final int start = shell.qualityIndex;
                    for (int k = 1; k <= n; k++) {
                        // The scan starts after the current index and wraps around. With 4
                        // qualities and current index 2, it checks 3, 0, 1 and then 2.
                        int idx = (start + k) % n;
                        if (!shell.triedQualities.contains(idx)) { nextIndex = idx; break; }
                    }
                }
                if (nextIndex >= 0) {
                    shell.qualityIndex = nextIndex;
                    shell.showToast("Tentando " + shell.qualities.optJSONObject(nextIndex)
                            .optString("q", "") + "…");
                    shell.showCurrentItem();
                } else {
                    // 所有清晰度都试过了
                    shell.retrying = true;
                    shell.showToast("Canal offline — nenhuma qualidade no ar");
                    shell.showConnecting("Canal offline");
                }
            } else shell.showCurrentItem();
        }
            break;
        }
    }
}
