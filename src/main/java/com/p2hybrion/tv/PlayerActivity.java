package com.p2hybrion.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.FocusActionListener;
import app.ui.PlayerActionTask;
import app.ui.PlayerClickListener;
import app.ui.PlayerEventForwarder;
import app.ui.SeekBarHandler;
import app.ui.Theme;
import app.ui.UiUpdateTask;

import org.json.JSONArray;
import org.json.JSONObject;

import video.VideoSurfaceView;
import widget.StatusOverlay;

/**
 * Full-screen player. Extras: "url" (music, downloads), else "kind"/"id"/"ext" or "start"/"dur" (timeshift) for
 * /api/play; "resumeKey", "startFromBeginning"; a series brings "seriesId", "seriesName", "seriesPoster",
 * "episodes" (JSON array of {id, label, ext}) and "index".
 */
public class PlayerActivity extends Activity {
    public U.C_2 player;
    public U.C_2 secondaryPlayer;
    public Handler handler;
    public Runnable hideControlsTask, previewSeekTask, hidePreviewTask, seekTask;
    public long pendingSeekMs, previewSeekMs;
    public SeekBar seekBar;
    public TextView currentTimeText, durationText, previewTimeText, connectingText, pauseButton;
    public View previewFrame, controlsLayout, overlayLayout;
    public StatusOverlay previewPlayerView;
    public boolean previewEnabled, startFromBeginning, endHandled;
    public String resumeKey, seriesId, seriesName, seriesPoster;

    public String kind, id, ext;
    public JSONArray episodes;
    public int episodeIndex;
    public Button nextButton;
    public VideoSurfaceView videoView;

    /** Moves the seek bar and time with the player, and shows the next-episode card near the end. */
    final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            long dur = player.B();
            // The bar moves under the user while pressed or, with the D-pad, focused: a seek may be pending.
            if (dur > 0 && !seekBar.isPressed() && !seekBar.isFocused()) {
                long pos = player.getCurrentPosition();
                seekBar.setProgress((int) (pos * 1000 / dur));
                currentTimeText.setText(Shell.formatDuration(pos));
                overlayLayout.setVisibility(hasNextEpisode() && dur - pos < 30000 ? View.VISIBLE : View.GONE);
            }
            handler.postDelayed(this, 500);
        }
    };

    public int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler(Looper.getMainLooper());
        Intent in = getIntent();
        String url = extra("url");
        kind = extra("kind");
        id = extra("id");
        ext = extra("ext");
        resumeKey = extra("resumeKey").isEmpty() ? null : extra("resumeKey");
        startFromBeginning = in.getBooleanExtra("startFromBeginning", false);
        try {
            episodes = new JSONArray(extra("episodes"));
        } catch (Exception e) {
            episodes = null;
        }
        if (episodes != null) {
            kind = "series";
            seriesId = extra("seriesId");
            seriesName = extra("seriesName");
            seriesPoster = extra("seriesPoster");
            episodeIndex = in.getIntExtra("index", 0);
            setEpisode();
        }
        previewEnabled = resumeKey != null;
        buildViews();

        hideControlsTask = new PlayerActionTask(this, 0);
        hidePreviewTask = new PlayerActionTask(this, 4);
        seekTask = new PlayerActionTask(this, 5);
        previewSeekTask = new PlayerActionTask(this, 6);
        player = new U.C_2();
        player.setVideoOutput(videoView);
        player.addListener(new PlayerEventForwarder(this, 0));
        if (previewEnabled) {
            // Muted and never playing: it only seeks to show the frame under the seek bar.
            secondaryPlayer = new U.C_2();
            secondaryPlayer.V(0f);
            secondaryPlayer.setVideoOutput(previewPlayerView.getChildAt(0));
        }

        if (!url.isEmpty()) playUrl(url);
        else resolve();
        if (episodes != null) new Thread(new PlayerActionTask(this, 3)).start();
        showControls();
        handler.post(progressTask);
    }

    String extra(String name) {
        String v = getIntent().getStringExtra(name);
        return v == null ? "" : v;
    }

    /** Asks /api/play (or the timeshift URL) for the stream off the UI thread; the answer comes back as PlaybackResultTask. */
    void resolve() {
        new Thread(new UiUpdateTask(this, kind, id, extra("start"), extra("dur"), ext, 0)).start();
    }

    /** Takes id/ext/resume key from the current episode and remembers it as the series' last one. */
    void setEpisode() {
        JSONObject ep = episodes.optJSONObject(episodeIndex);
        id = ep.optString("id");
        ext = ep.optString("ext", "mp4");
        resumeKey = "series-" + id;
        try {
            JSONObject last = new JSONObject().put("id", id).put("idx", episodeIndex).put("label", ep.optString("label", "Ep " + (episodeIndex + 1)));
            getSharedPreferences("p2h_lastep", MODE_PRIVATE).edit().putString(seriesId, last.toString()).apply();
        } catch (Exception ignored) {}
    }

    void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoSurfaceView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        connectingText = text("Conectando…", 20);
        root.addView(connectingText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(Color.argb(200, 5, 11, 22));
        controls.setPadding(0, dpToPx(8), 0, dpToPx(12));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        currentTimeText = text("0:00", 14);
        durationText = text("--:--", 14);
        seekBar = new SeekBar(this);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBarHandler(this));
        seekBar.setOnFocusChangeListener(new FocusActionListener(1, this));
        bar.addView(currentTimeText, new LinearLayout.LayoutParams(dpToPx(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(durationText, new LinearLayout.LayoutParams(dpToPx(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        currentTimeText.setGravity(Gravity.END);
        controls.addView(bar);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(button("⬅ Voltar", 0));
        buttons.addView(button("⏪ 5s", 1));
        pauseButton = button("⏸ Pausar", 2);
        buttons.addView(pauseButton);
        buttons.addView(button("15s ⏩", 3));
        nextButton = button("⏭ Próximo episódio", 4);
        nextButton.setVisibility(hasNextEpisode() ? View.VISIBLE : View.GONE);
        buttons.addView(nextButton);
        controls.addView(buttons);
        controlsLayout = controls;
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Seek preview: 150 dp box over the bar; SeekBarHandler moves its left margin along the bar.
        FrameLayout frame = new FrameLayout(this);
        frame.setBackground(Theme.roundedBackground(Theme.COLOR_DEEP, dpToPx(6)));
        frame.setVisibility(View.GONE);
        previewPlayerView = new StatusOverlay(this);
        previewPlayerView.addView(new VideoSurfaceView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(previewPlayerView, new FrameLayout.LayoutParams(-1, dpToPx(84)));
        previewTimeText = text("", 13);
        frame.addView(previewTimeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(dpToPx(150), dpToPx(104), Gravity.BOTTOM | Gravity.START);
        flp.leftMargin = dpToPx(8);
        flp.bottomMargin = dpToPx(110);
        previewFrame = frame;
        root.addView(frame, flp);

        // Next-episode card, shown in the last 30 s of an episode that has a next one.
        TextView nextText = text("⏭ Próximo episódio", 16);
        nextText.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
        nextText.setBackground(Theme.roundedBackground(Theme.COLOR_ACCENT, dpToPx(8)));
        nextText.setFocusable(true);
        nextText.setAlpha(0.92f);
        nextText.setOnClickListener(new PlayerClickListener(this, 5));
        nextText.setOnFocusChangeListener(new FocusActionListener(0, this));
        nextText.setVisibility(View.GONE);
        overlayLayout = nextText;
        FrameLayout.LayoutParams nlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        nlp.setMargins(0, dpToPx(24), dpToPx(24), 0);
        root.addView(nextText, nlp);
        setContentView(root);
        pauseButton.requestFocus();
    }

    TextView text(String s, int sp) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextColor(Theme.COLOR_WHITE);
        t.setTextSize(sp);
        t.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        return t;
    }

    Button button(String label, int mode) {
        Button b = new Button(this);
        b.setText(label);
        b.setTextColor(Theme.COLOR_WHITE);
        b.setAllCaps(false);
        b.setBackground(Theme.buttonBackground(Theme.COLOR_RAISED, dpToPx(6)));
        b.setOnClickListener(new PlayerClickListener(this, mode));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dpToPx(6), dpToPx(4), dpToPx(6), 0);
        b.setLayoutParams(lp);
        return b;
    }

    public void playUrl(String url) {
        player.n(url);
        player.R(true);
        player.K();
        if (secondaryPlayer != null) {
            secondaryPlayer.n(url);
            secondaryPlayer.K();
        }
    }

    public void showControls() {
        controlsLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 5000);
    }

    public boolean hasNextEpisode() {
        return episodes != null && episodeIndex + 1 < episodes.length();
    }

    public void playNextEpisode() {
        if (!hasNextEpisode()) return;
        saveResume();
        episodeIndex++;
        setEpisode();
        startFromBeginning = false;
        nextButton.setVisibility(hasNextEpisode() ? View.VISIBLE : View.GONE);
        overlayLayout.setVisibility(View.GONE);
        connectingText.setText("Conectando…");
        connectingText.setVisibility(View.VISIBLE);
        resolve();
    }

    /** Saves where playback stopped; a position past 95 % counts as watched and clears the key. */
    void saveResume() {
        long dur = player.B();
        if (resumeKey == null || dur <= 0) return;
        long pos = player.getCurrentPosition();
        android.content.SharedPreferences.Editor e = getSharedPreferences("p2h_resume", MODE_PRIVATE).edit();
        if (pos >= dur * 0.95) e.remove(resumeKey);
        else e.putLong(resumeKey, pos);
        e.apply();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            pauseButton.performClick();
            return true;
        }
        // The first D-pad press only brings the hidden controls back.
        if (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER
                && controlsLayout.getVisibility() != View.VISIBLE) {
            showControls();
            return true;
        }
        if (controlsLayout.getVisibility() == View.VISIBLE) showControls();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.R(false);
        saveResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        player.release();
        if (secondaryPlayer != null) secondaryPlayer.release();
    }
}
