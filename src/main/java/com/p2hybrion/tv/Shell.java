/*
 * Builds the whole launcher in code: a column of icon buttons on the left picks a section, which
 * showSection rebuilds inside sectionContainer, while a hidden fullscreen playerLayer on top plays
 * live channels. Network work runs on plain threads or the shared poster pool and comes back to
 * the UI through mainHandler, which also owns the delayed tasks for controls, messages and badges.
 * Live playback goes open, then showCurrentItem, then ChannelOpener, with playing, openPending and
 * the quality fields shared between them; stopLive and leavePlayer undo it. Movies, series and
 * downloads go to PlayerActivity through Intent extras, and favourites live in SharedPreferences.
 */
package com.p2hybrion.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.LruCache;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The launcher: side menu, sections, and the embedded live player. */
public class Shell extends Activity {
    /**
     * Each id is the tag of its nav button and the key showSection switches on; any id it does not
     * know falls through to home. Index i here matches index i of NAV_ICONS and NAV_NAMES.
     */
    public static final String[] tabIds = {"home", "live", "vod", "downloads", "account", "feedback"};
    /**
     * Positions matter: loadSectionInto treats LABELS[1] as series, LABELS[2] as albums and
     * LABELS[3] as favourites, and finds search by its leading magnifier. The adult label is also
     * compared as a literal string in loadSectionInto and isAllowedSection, so renaming it means
     * changing those literals too.
     */
    public static final String[] LABELS = {"🎬 Filmes", "📺 Séries", "🎵 Músicas", "⭐ Favoritos", "🔍 Buscar", "🔒 ADULTOS"};
    /**
     * Parallel to tabIds: entry i is drawn by glyph() onto button i, and NAV_NAMES[i] becomes that
     * button's content description.
     */
    static final String[] NAV_ICONS = {"🏠", "📡", "🎬", "⬇", "👤", "💬"};
    static final String[] NAV_NAMES = {"Início", "TV ao vivo", "Filmes & Séries", "Downloads", "Conta", "Feedback"};

    public Handler mainHandler;
    /**
     * currentTab is matched against nav button tags by focusCurrentTab and showSection.
     * previousCategory and currentName are copied from currentItem each time the live section is
     * built.
     */
    public String currentTab = "home", sectionQuery, previousCategory = "", currentName = "", unlockedCategoryId = "";
    /**
     * playing turns true on the first showCurrentItem and gates refresh and onStop. openPending is
     * true while a URL is being resolved; leavePlayer clears it, so a late answer reaches
     * ChannelOpener with an empty URL.
     */
    public boolean adultUnlocked, playing, pendingResume, openPending, controlsShown, retrying;
    /**
     * Written on the main thread by open, leavePlayer and prefetchStreams; volatile so other
     * threads see the latest value without locking.
     */
    public volatile boolean prefetchActive;
    public volatile Object prefetchItem;
    /**
     * qualityIndex indexes qualities and is reset to 0 by open, together with retryCount.
     */
    public int wrongPinCount, qualityIndex, retryCount;
    public long lastP2pSampleAt, lastP2pBytes;
    public double p2pRateKbs;
    /**
     * Cleared by open, so every channel starts with no quality marked as tried.
     */
    public Set<Integer> triedQualities = new HashSet<>();
    public JSONObject currentItem;
    public JSONArray qualities;
    /**
     * Kept as fields so the very same instance can be posted and later cancelled with
     * removeCallbacks; a new instance of the same task would not match and would not be removed.
     */
    public Runnable focusDelayTask, pendingAction, reloadTask, stopTask, hideMessageTask, autoHideTask;
    /**
     * Created once in buildPlayerLayer and released in onDestroy.
     */
    public U.C_2 exoPlayer;
    public FrameLayout sectionContainer;
    public ScrollView overlayScroll;
    public View overlayFocus;
    /**
     * Tab labels of the vod screen, restyled when the loaded tab changes; showSection clears the
     * list.
     */
    public ArrayList<TextView> sectionButtons = new ArrayList<>();
    /**
     * showSection sets all four to null, so none of them keeps pointing at a view of the section
     * that was torn down.
     */
    public RecyclerView rowList, channelList, gamesRow, recentMoviesRow;
    public TextView messageView, infoBadge, favoriteButton;
    public View controlsOverlay;
    public ViewGroup badgeRow;

    // Shell's own view state
    public final ArrayList<ImageButton> navButtons = new ArrayList<>();
    public LinearLayout mainLayer, qualityRow, archivePanel;
    public FrameLayout playerLayer;
    public TextView connectingText, liveTitle, archiveTitle;
    public RecyclerView archiveList;
    public ProgressBar epgBar;
    /**
     * Label whose content fills the vod card. tabBackground marks it, and loadSectionInto skips
     * rebuilding when the same label comes back with content present.
     */
    public String loadedLabel = "";
    /**
     * The list zap steps through. setCurrentItem replaces it with one item, which makes zap a
     * no-op because it needs more than one entry.
     */
    public List playlist = new ArrayList();
    public int playIndex;
    public Runnable p2pBadgeTask, pingTask;

    // Posters and covers, shared by every screen; keyed by absolute URL.
    static final LruCache<String, Bitmap> IMAGES = new LruCache<String, Bitmap>(24 * 1024 * 1024) {
        // Sizes entries by bitmap bytes, so the 24 MiB limit counts memory, not entries: a 300×450
        // ARGB_8888 poster is 540,000 bytes, so about 46 such posters fit before the least
        // recently used are evicted.
        @Override protected int sizeOf(String k, Bitmap b) { return b.getByteCount(); }
    };
    /**
     * Three daemon threads named "posters"; being daemons they never keep the process alive. The
     * pool and the cache are static, so they outlive any one Shell instance.
     */
    static final ExecutorService IMAGE_POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "posters");
        t.setDaemon(true);
        return t;
    });

    /**
     * With no token after ApiClient.init, the user is sent to LoginActivity and this activity
     * ends; otherwise the menu, section area, player layer and message bubble are built, the
     * background tasks started and home shown.
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        mainHandler = new Handler(Looper.getMainLooper());
        // Must run before the token check, since the check reads ApiClient.token.
        ApiClient.init(this);
        if (ApiClient.token.isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here keeps the views and tasks below from being built for a finished
            // activity.
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Theme.COLOR_BASE);
        mainLayer = new LinearLayout(this);
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setGravity(Gravity.CENTER_HORIZONTAL);
        menu.setPadding(dp(10), dp(24), dp(10), dp(10));
        menu.setBackgroundColor(Theme.COLOR_DEEP);
        for (int i = 0; i < tabIds.length; i++) {
            ImageButton btn = new ImageButton(this);
            btn.setImageDrawable(glyph(NAV_ICONS[i]));
            btn.setContentDescription(NAV_NAMES[i]);
            btn.setTag(tabIds[i]);
            btn.setFocusable(true);
            // Each listener gets the tab id of its button, so focus, click and key handling know
            // which section the button stands for.
            btn.setOnFocusChangeListener(new ShellFocusListener(this, btn, tabIds[i]));
            btn.setOnClickListener(new ShellClickListener(this, tabIds[i], 0));
            btn.setOnKeyListener(new ShellKeyListener(this, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(56), dp(56));
            lp.bottomMargin = dp(10);
            menu.addView(btn, lp);
            navButtons.add(btn);
        }
        // The menu takes only its own width; sectionContainer gets weight 1 and fills the rest of
        // the row.
        mainLayer.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sectionContainer = new FrameLayout(this);
        mainLayer.addView(sectionContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        root.addView(mainLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after mainLayer so the player draws above the sections; messageView is added
        // afterwards and therefore shows even over playback.
        buildPlayerLayer(root);
        messageView = caption(Theme.COLOR_WHITE, 16);
        messageView.setBackground(Theme.roundedBackground(0xE0300A0A, dp(10)));
        messageView.setPadding(dp(18), dp(12), dp(18), dp(12));
        messageView.setVisibility(View.GONE);
        FrameLayout.LayoutParams ml = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ml.bottomMargin = dp(48);
        root.addView(messageView, ml);
        setContentView(root);

        // Built once with fixed modes so leavePlayer, showControls, dispatchKeyEvent and
        // showCurrentItem can cancel exactly these instances.
        reloadTask = new HideControlsTask(this, 4);
        stopTask = new HideControlsTask(this, 2);
        hideMessageTask = new ShellTask(this, 6);
        autoHideTask = new ShellTask(this, 7);
        p2pBadgeTask = new HideControlsTask(this, 1);
        pingTask = new HideControlsTask(this, 3);
        // Startup work: one task posted at once, one thread for ShellTask2, a ShellTask mode 5
        // after 2000 ms and another ShellTask mode 10 on its own thread.
        mainHandler.post(new HideControlsTask(this, 0));
        new Thread(new ShellTask2(this)).start();
        mainHandler.postDelayed(new ShellTask(this, 5), 2000);
        new Thread(new ShellTask(this, 10)).start();
        // Home is built first, so currentTab is "home" when focusCurrentTab looks for the matching
        // nav button.
        showSection("home");
        focusCurrentTab();
    }

    /**
     * Stacks, from back to front, the video surface, the centred connecting text, the top-right
     * info badge, the bottom controls and the 420 dp archive panel on the right; the whole layer
     * starts hidden.
     */
    void buildPlayerLayer(FrameLayout root) {
        playerLayer = new FrameLayout(this);
        playerLayer.setBackgroundColor(0xFF000000);
        playerLayer.setVisibility(View.GONE);
        SurfaceView video = new SurfaceView(this);
        playerLayer.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        exoPlayer = new U.C_2();
        exoPlayer.setVideoOutput(video);
        // Playback events go to PlayerEventForwarder mode 1, which gets this activity.
        exoPlayer.addListener(new PlayerEventForwarder(this, 1));

        connectingText = caption(Theme.COLOR_WHITE, 18);
        playerLayer.addView(connectingText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoBadge = caption(0xCCFFFFFF, 12);
        infoBadge.setVisibility(View.GONE);
        FrameLayout.LayoutParams ib = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        ib.setMargins(0, dp(16), dp(20), 0);
        playerLayer.addView(infoBadge, ib);

        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setPadding(dp(28), dp(16), dp(28), dp(20));
        // Gradient from nearly opaque at the bottom to fully transparent at the top, so the text
        // stays readable over video.
        controls.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xF0050B16, 0x00050B16}));
        liveTitle = caption(Theme.COLOR_WHITE, 22);
        liveTitle.setTypeface(null, Typeface.BOLD);
        controls.addView(liveTitle);
        LinearLayout badges = new LinearLayout(this);
        badges.setGravity(Gravity.CENTER_VERTICAL);
        badges.setPadding(0, dp(6), 0, dp(6));
        badgeRow = badges;
        controls.addView(badges);
        epgBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 1000 lets setProgress map a fraction to thousandths: 0.25 becomes 250.
        epgBar.setMax(1000);
        controls.addView(epgBar, new LinearLayout.LayoutParams(-1, dp(4)));
        qualityRow = new LinearLayout(this);
        qualityRow.setGravity(Gravity.CENTER_VERTICAL);
        qualityRow.setPadding(0, dp(10), 0, 0);
        controls.addView(qualityRow);
        // Hidden until showControls; dispatchKeyEvent checks this visibility to choose between
        // zapping and keeping the overlay.
        controls.setVisibility(View.GONE);
        controlsOverlay = controls;
        playerLayer.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Made once and re-added as the first chip of qualityRow by every buildQualityChips; open
        // updates its heart and colour.
        favoriteButton = chipButton("♡");
        favoriteButton.setOnClickListener(new MenuClickListener(this, 4));

        archivePanel = new LinearLayout(this);
        archivePanel.setOrientation(LinearLayout.VERTICAL);
        archivePanel.setPadding(dp(16), dp(16), dp(16), dp(16));
        archivePanel.setBackgroundColor(0xF0081627);
        archiveTitle = caption(Theme.COLOR_WHITE, 16);
        archivePanel.addView(archiveTitle);
        archiveList = list(RecyclerView.VERTICAL);
        archivePanel.addView(archiveList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        archivePanel.setVisibility(View.GONE);
        // Fixed 420 dp width, pinned to the end edge of the player.
        playerLayer.addView(archivePanel, new FrameLayout.LayoutParams(dp(420), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        root.addView(playerLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ---------------------------------------------------------------- static helpers

    public static ArrayList<JSONObject> toObjectList(JSONArray a) {
        // A null array gives an empty list, and entries that are not objects are skipped: [{…}, 5,
        // null] yields one element.
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null) list.add(o);
        }
        return list;
    }

    /** Home rows show only named items, and no adult titles (home is not behind the PIN). */
    public static ArrayList filterValid(ArrayList items) {
        ArrayList<JSONObject> out = new ArrayList<>();
        for (Object o : items) {
            JSONObject j = (JSONObject) o;
            String name = j.optString("name", "");
            // Kept only with a non-empty name and when neither the name nor category_name passes
            // isAdultTitle.
            if (!name.isEmpty() && !isAdultTitle(name) && !isAdultTitle(j.optString("category_name", ""))) out.add(j);
        }
        return out;
    }

    public static void scrollToTop(RecyclerView rv) {
        // Jumps to the first position, then posts FocusRetryTask so focus is handled after that
        // scroll has been laid out.
        rv.scrollToPosition(0);
        rv.post(new FocusRetryTask(rv, 1));
    }

    public static boolean isAdultTitle(String name) {
        if (name == null) return false;
        // Lowercased with Locale.ROOT so the test does not depend on the device language. It is a
        // substring test: "Canais XXX" is adult, "Filmes 18" is not, because neither "+18" nor
        // "18+" appears.
        String n = name.toLowerCase(Locale.ROOT);
        return n.contains("adult") || n.contains("xxx") || n.contains("+18") || n.contains("18+");
    }

    /** The adult tab keeps only adult categories; every other tab drops them. */
    public static boolean isAllowedSection(String sectionLabel, String categoryName) {
        // Compares two booleans: adult tab with adult name is true == true, another tab with a
        // normal name is false == false; either mixed case gives false.
        return "🔒 ADULTOS".equals(sectionLabel) == isAdultTitle(categoryName);
    }

    public static String formatDuration(long ms) {
        // Integer division throughout: 3,725,000 ms gives s = 3725, h = 1, m = 2 and prints
        // "1:02:05"; 65,000 ms has h = 0 and prints "1:05".
        long s = ms / 1000, h = s / 3600, m = s % 3600 / 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s % 60) : String.format(Locale.ROOT, "%d:%02d", m, s % 60);
    }

    /** exp_date as epoch seconds or yyyy-MM-dd, shown as dd/MM/yyyy; "—" when there is none. */
    public static String expiryLabel(JSONObject account) {
        // isNull is checked first so a JSON null is treated as missing rather than read as text.
        String raw = account.isNull("exp_date") ? "" : account.optString("exp_date", "");
        if (raw.isEmpty()) return "—";
        try {
            // All-digit values are epoch seconds, multiplied by 1000 for Date; anything else must
            // parse as yyyy-MM-dd. Both use the device time zone.
            Date d = raw.matches("\\d+") ? new Date(Long.parseLong(raw) * 1000) : new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(raw);
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).format(d);
        } catch (Exception e) {
            // A value that fails to parse is shown unchanged rather than hidden.
            return raw;
        }
    }

    public static void runInBackground(String type, String id, String name, String poster) {
        // Starts a fresh thread on every call; there is no pool or queue behind it.
        new Thread(new BackgroundTask2(type, id, name, poster)).start();
    }

    // Media3 wraps the URL in a MediaItem here; the player stand-in takes the URL itself.
    public static String buildPlayer(String url) { return url; }

    // ---------------------------------------------------------------- view factories

    public int dp(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }

    /** Background of whatever has the focus. */
    public GradientDrawable makeRoundedBox(int radiusDp) {
        // Accent fill with a 2 dp white border; styleNavButton uses it for a focused nav button.
        GradientDrawable d = Theme.roundedBackground(Theme.COLOR_ACCENT, dp(radiusDp));
        d.setStroke(dp(2), Theme.COLOR_WHITE);
        return d;
    }

    public Drawable tabBackground(String label) {
        // The loaded tab gets the panel colour and every other tab the card colour, so the open
        // tab stands out even without focus.
        return Theme.roundedBackground(label.equals(loadedLabel) ? Theme.COLOR_PANEL : Theme.COLOR_CARD, dp(8));
    }

    public void styleNavButton(ImageButton b, String key, boolean highlighted) {
        // Three states: not highlighted means no background and 55% opacity; highlighted and
        // focused means the focus box; highlighted without focus (the current tab) means a panel
        // fill.
        b.setBackground(!highlighted ? null : b.isFocused() ? makeRoundedBox(12) : Theme.roundedBackground(Theme.COLOR_PANEL, dp(12)));
        b.setAlpha(highlighted ? 1f : 0.55f);
    }

    public Button makeChip(int color, String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextColor(Theme.COLOR_WHITE);
        b.setTextSize(14f);
        b.setPadding(dp(16), dp(8), dp(16), dp(8));
        b.setFocusable(true);
        b.setBackground(Theme.roundedBackground(color, dp(6)));
        // FocusHighlightListener2 gets the chip's own colour, so it has the colour to go back to
        // when focus leaves.
        b.setOnFocusChangeListener(new FocusHighlightListener2(this, b, color, 0));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(10);
        lp.bottomMargin = dp(8);
        // LinearLayout params are set here, so callers must add the chip to a LinearLayout;
        // showFeedback later edits these same params.
        b.setLayoutParams(lp);
        return b;
    }

    public View makeBackButton() {
        Button b = makeChip(Theme.COLOR_CARD, "← Voltar");
        b.setId(View.generateViewId());
        // Clicks go to MenuClickListener mode 2.
        b.setOnClickListener(new MenuClickListener(this, 2));
        return b;
    }

    public View makeHeader(String text) {
        TextView t = caption(Theme.COLOR_WHITE, 20);
        t.setText(text);
        t.setTypeface(null, Typeface.BOLD);
        t.setPadding(0, dp(4), 0, dp(12));
        return t;
    }

    public EditText makeSearchField(String hint) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setSingleLine(true);
        e.setTextColor(Theme.COLOR_WHITE);
        e.setHintTextColor(Theme.COLOR_SUBTLE);
        e.setBackground(Theme.roundedBackground(Theme.COLOR_CARD, dp(8)));
        e.setPadding(dp(14), dp(10), dp(14), dp(10));
        return e;
    }

    public TextView makeSubtitle(String text) {
        TextView t = caption(Theme.COLOR_SUBTLE, 13);
        t.setText(text);
        t.setPadding(0, dp(8), 0, dp(4));
        return t;
    }

    public TextView makeBadge(int color, String text) {
        TextView t = caption(Theme.COLOR_WHITE, 11);
        t.setText(text);
        t.setTypeface(null, Typeface.BOLD);
        t.setBackground(Theme.roundedBackground(color, dp(4)));
        t.setPadding(dp(6), dp(2), dp(6), dp(2));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        t.setLayoutParams(lp);
        return t;
    }

    public TextView makeCaption(String text) {
        TextView t = caption(Theme.COLOR_MUTED, 14);
        t.setText(text);
        t.setSingleLine(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(18);
        t.setLayoutParams(lp);
        return t;
    }

    /** The download control of a movie or an episode: ring + label, refreshed by UiTask mode 3. */
    public View makeRow(String key, String kind, String id, String ext, JSONObject item) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setFocusable(true);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        ProgressRingView ring = new ProgressRingView(this);
        row.addView(ring, new LinearLayout.LayoutParams(dp(24), dp(24)));
        TextView label = caption(Theme.COLOR_WHITE, 14);
        label.setPadding(dp(8), 0, 0, 0);
        row.addView(label);
        // One UiTask drives the ring and label: it runs on focus changes, is handed to the click
        // listener and to DownloadCallback, and runs once right away so the control starts in the
        // current download state.
        UiTask refresh = new UiTask(this, key, ring, label, row, 3);
        row.setOnFocusChangeListener(new FocusActionListener(2, refresh));
        row.setOnClickListener(new DownloadClickListener2(this, key, item, refresh, kind, id, ext, new DownloadCallback(this, refresh, item)));
        refresh.run();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(10);
        lp.bottomMargin = dp(8);
        row.setLayoutParams(lp);
        return row;
    }

    public void loadRoundImage(String url, ImageView iv, int radiusDp) {
        // The outline clips the image to a rounded rectangle sized from the view at draw time.
        final float r = dp(radiusDp);
        iv.setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View v, Outline o) { o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), r); }
        });
        iv.setClipToOutline(true);
        final String abs = absoluteUrl(url);
        // The tag marks which URL the view wants now. If a recycled view is rebound from poster A
        // to B before A arrives, the tag is B and A's bitmap is dropped.
        iv.setTag(abs);
        Bitmap cached = abs.isEmpty() ? null : IMAGES.get(abs);
        // Set even when nothing is cached, so a recycled view loses the previous poster instead of
        // showing it under the new item.
        iv.setImageBitmap(cached);
        if (cached != null || abs.isEmpty()) return;
        IMAGE_POOL.execute(() -> {
            Bitmap b = fetchImage(abs);
            // Decoding runs on a pool thread; only the setImageBitmap call is posted to the main
            // thread, after the tag check.
            if (b != null) mainHandler.post(() -> { if (abs.equals(iv.getTag())) iv.setImageBitmap(b); });
        });
    }

    /** Runs off the main thread: fills the image cache for the posters of a list. */
    public void preloadPosters(JSONArray items) {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null) fetchImage(absoluteUrl(o.optString("poster", o.optString("stream_icon", o.optString("cover", "")))));
        }
    }

    static String absoluteUrl(String url) {
        // A path starting with "/" is joined to ApiClient.baseUrl, so "/img/a.jpg" becomes baseUrl
        // + "/img/a.jpg"; null becomes "", which means no image everywhere.
        return url == null ? "" : url.startsWith("/") ? ApiClient.baseUrl + url : url;
    }

    static Bitmap fetchImage(String url) {
        if (url.isEmpty()) return null;
        Bitmap b = IMAGES.get(url);
        if (b != null) return b;
        // Blocking request through ApiClient's HTTP client; try-with-resources closes the response
        // on every path.
        try (okhttp3.Response r = ApiClient.client().newCall(ApiClient.newRequest(url).build()).execute()) {
            if (!r.isSuccessful()) return null;
            byte[] bytes = r.body().bytes();
            b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Only decoded bitmaps are cached, so a failed or undecodable URL is requested again
            // next time.
            if (b != null) IMAGES.put(url, b);
            return b;
        } catch (Exception e) {
            // Network, HTTP and decode failures all end as null, which callers treat as no image.
            return null;
        }
    }

    public void showToast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    public void hideKeyboard(EditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The service is null-checked before asking it to hide the keyboard of this field's
        // window.
        if (imm != null) imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    TextView caption(int color, int sp) {
        TextView t = new TextView(this);
        t.setTextColor(color);
        // setTextSize(float) takes scaled pixels, so sp follows the user's font scale.
        t.setTextSize(sp);
        return t;
    }

    Button chipButton(String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setAllCaps(false);
        b.setTextColor(Theme.COLOR_MUTED);
        b.setBackground(Theme.roundedBackground(0x33FFFFFF, dp(6)));
        b.setOnFocusChangeListener(new ButtonFocusListener(this, false, b));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dp(8);
        b.setLayoutParams(lp);
        return b;
    }

    RecyclerView list(int orientation) {
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutManager(new LinearLayoutManager(this, orientation, false));
        return rv;
    }

    Drawable glyph(String text) {
        Bitmap bm = Bitmap.createBitmap(dp(32), dp(32), Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(dp(24));
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(Theme.COLOR_WHITE);
        // Draws centred at x = 16 dp on a 32 dp square, with its baseline at 25 dp, so a 24 dp
        // glyph sits roughly in the middle.
        new Canvas(bm).drawText(text, dp(16), dp(25), p);
        return new BitmapDrawable(getResources(), bm);
    }

    LinearLayout page(ViewGroup into) {
        LinearLayout p = new LinearLayout(this);
        p.setOrientation(LinearLayout.VERTICAL);
        p.setPadding(dp(24), dp(20), dp(24), dp(12));
        // Always adds with FrameLayout params, which fits both callers here: a ScrollView and
        // sectionContainer.
        into.addView(p, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return p;
    }

    // ---------------------------------------------------------------- navigation

    public void showSection(String id) {
        // Everything tied to the old section is reset before a builder runs, so builders start
        // from an empty container and stale views or a pending action cannot be reached.
        currentTab = id;
        sectionContainer.removeAllViews();
        overlayScroll = null;
        rowList = channelList = gamesRow = recentMoviesRow = null;
        sectionButtons.clear();
        pendingAction = null;
        // The focused button stays lit as well as the button for the new section.
        for (ImageButton b : navButtons) styleNavButton(b, (String) b.getTag(), b.isFocused() || id.equals(b.getTag()));
        switch (id) {
            case "live": showLive(); break;
            case "vod": showVod(); break;
            case "downloads": showDownloads(null, null); break;
            case "account": showAccount(); break;
            case "feedback": showFeedback(); break;
            default: showHome(); break;
        }
    }

    void showHome() {
        ScrollView scroll = new ScrollView(this);
        sectionContainer.addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout p = page(scroll);
        TextView gamesTitle = (TextView) makeHeader("⚽ Jogos de hoje");
        // Title and row stay hidden until GamesLoadTask has games to show.
        gamesTitle.setVisibility(View.GONE);
        p.addView(gamesTitle);
        RecyclerView games = list(RecyclerView.HORIZONTAL);
        games.setVisibility(View.GONE);
        ContentAdapter gamesAdapter = new ContentAdapter(this, 2);
        games.setAdapter(gamesAdapter);
        p.addView(games, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        gamesRow = games;
        String[] titles = {"🎬 Filmes recentes", "📺 Séries recentes", "🔥 Filmes mais vistos da semana", "🔥 Séries mais vistas da semana"};
        for (int mode = 0; mode < 4; mode++) {
            p.addView(makeHeader(titles[mode]));
            RecyclerView row = list(RecyclerView.HORIZONTAL);
            // Even modes (recent and most watched films) use movie posters, odd modes series
            // posters, in the same order as titles.
            PosterAdapter a = new PosterAdapter(this, mode % 2 == 0 ? "movie" : "series");
            row.setAdapter(a);
            p.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mode == 0) recentMoviesRow = row;
            // Each of the four rows loads on its own thread with its mode, so they fill in
            // independently.
            new Thread(new LoadListTask(this, a, mode)).start();
        }
        // Refreshes the games row now and every minute while home stays open.
        new PeriodicTask(this, new GamesLoadTask(this, gamesTitle, games, gamesAdapter, 0), games).run();
    }

    void showLive() {
        // Before the screen is built, the last opened channel's category id and name are copied
        // into previousCategory and currentName.
        if (currentItem != null) {
            previousCategory = currentItem.optString("category_id", "");
            currentName = currentItem.optString("name", "");
        }
        // Three columns: categories at 230 dp, a middle column with status, a hidden search field
        // and the channel list taking the leftover width, and the EPG list at 300 dp.
        LinearLayout row = new LinearLayout(this);
        row.setPadding(dp(16), dp(20), dp(16), dp(12));
        sectionContainer.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView cats = list(RecyclerView.VERTICAL);
        CategoryAdapter2 catAdapter = new CategoryAdapter2(this, new ArrayList<>());
        cats.setAdapter(catAdapter);
        row.addView(cats, new LinearLayout.LayoutParams(dp(230), ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout mid = new LinearLayout(this);
        mid.setOrientation(LinearLayout.VERTICAL);
        mid.setPadding(dp(16), 0, dp(16), 0);
        TextView status = makeSubtitle("Carregando…");
        mid.addView(status);
        EditText search = makeSearchField("Nome do canal");
        search.setVisibility(View.GONE);
        mid.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView channels = list(RecyclerView.VERTICAL);
        mid.addView(channels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        row.addView(mid, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        RecyclerView epg = list(RecyclerView.VERTICAL);
        row.addView(epg, new LinearLayout.LayoutParams(dp(300), ViewGroup.LayoutParams.MATCH_PARENT));
        StreamAdapter streams = new StreamAdapter(this, epg);
        channels.setAdapter(streams);
        channelList = channels;
        // This UiTask ties search, status, categories and channels together; it is handed to
        // SearchInputHandler as the category adapter's listener.
        UiTask searchAction = new UiTask(this, search, status, cats, channels);
        catAdapter.listener = new SearchInputHandler(this, searchAction, catAdapter, status, streams);
        catAdapter.selected = new CategorySelectListener(this, status, search, cats, channels, streams, catAdapter);
        streams.selector = new SwitchRunnable(this, cats, catAdapter, 4);
        search.addTextChangedListener(new SearchTextWatcher(this, new Runnable[1], streams, status, 0));
        search.setOnKeyListener(new KeyNavigationListener(this, search, channels, 0));
        search.setOnEditorActionListener(new SearchActionListener(this, search, channels, 0));
        search.setOnFocusChangeListener(new FocusActionListener2(this, search, cats, channels, 1));
        // Categories load on a background thread that gets the category adapter, both lists and
        // the status line.
        new Thread(new UiTask(this, catAdapter, cats, streams, status)).start();
    }

    void showVod() {
        LinearLayout p = page(sectionContainer);
        LinearLayout tabs = new LinearLayout(this);
        FrameLayout content = new FrameLayout(this);
        // One focusable tab per label; focus and click both get the label and the shared content
        // frame.
        for (String label : LABELS) {
            TextView t = caption(Theme.COLOR_WHITE, 15);
            t.setText(label);
            t.setFocusable(true);
            t.setPadding(dp(16), dp(8), dp(16), dp(8));
            t.setBackground(tabBackground(label));
            t.setOnFocusChangeListener(new FocusActionListener2(this, t, label, content, 0));
            t.setOnClickListener(new ShellClickListener2(this, label, content, 2));
            t.setOnKeyListener(new ShellKeyListener(this, 0));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(8);
            tabs.addView(t, lp);
            sectionButtons.add(t);
        }
        p.addView(tabs);
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        cl.topMargin = dp(14);
        p.addView(content, cl);
        // The first tab, films, is loaded as soon as the screen opens.
        loadSectionInto(LABELS[0], content);
    }

    /** Fills the vod screen's card for one tab. */
    public void loadSectionInto(String label, FrameLayout content) {
        // A locked adult tab asks for the password and returns without touching content;
        // CategoryLoader gets the same label and frame for after the password step.
        if ("🔒 ADULTOS".equals(label) && !adultUnlocked) {
            requestAdultPassword(new CategoryLoader(this, label, content, 0));
            return;
        }
        // Focus coming back to the open tab keeps its content (and the chosen category).
        if (label.equals(loadedLabel) && content.getChildCount() > 0) return;
        // loadedLabel is set before restyling so tabBackground marks the new tab; focused tabs are
        // skipped so they keep their focus look.
        loadedLabel = label;
        for (TextView t : sectionButtons) if (!t.isFocused()) t.setBackground(tabBackground(t.getText().toString()));
        content.removeAllViews();
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        content.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RecyclerView grid = new RecyclerView(this);
        // Six columns of posters for every tab kind.
        grid.setLayoutManager(new GridLayoutManager(this, 6));
        boolean series = label.equals(LABELS[1]);
        // LABELS[2] is "album", LABELS[1] "series", and every other tab, including search,
        // favourites and adult, uses "movie".
        PosterAdapter posters = new PosterAdapter(this, label.equals(LABELS[2]) ? "album" : series ? "series" : "movie");
        grid.setAdapter(posters);
        // rowList points at the grid here, and at the category row for category tabs.
        rowList = grid;
        if (label.startsWith("🔍")) {
            EditText search = makeSearchField("Filme ou série (mín. 2 letras)");
            TextView status = makeSubtitle("Digite ao menos 2 letras");
            search.addTextChangedListener(new SearchTextWatcher(this, new Runnable[1], posters, status, 1));
            search.setOnKeyListener(new KeyNavigationListener(this, search, grid, 1));
            search.setOnEditorActionListener(new SearchActionListener(this, search, grid, 1));
            search.setOnFocusChangeListener(new FocusBackgroundListener(this, search, 0));
            box.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            box.addView(status);
            search.requestFocus();
            // Posted so ShellKeyboardTask runs after the field is attached and focused.
            search.post(new ShellKeyboardTask(this, search, 1));
        } else if (label.equals(LABELS[2])) {
            TextView status = makeSubtitle("Carregando…");
            box.addView(status);
            // Albums load on a background thread through SwitchRunnable mode 5, which gets the
            // grid adapter and status line.
            new Thread(new SwitchRunnable(this, posters, status, 5)).start();
        } else if (label.equals(LABELS[3])) {
            ArrayList<JSONObject> favs = new ArrayList<>();
            // Every value in p2h_vfav_items is read as a JSON object, as toggleFavorite stores
            // them; entries that fail to parse are skipped.
            for (Object v : getSharedPreferences("p2h_vfav_items", MODE_PRIVATE).getAll().values()) {
                try { favs.add(new JSONObject(String.valueOf(v))); } catch (Exception ignored) {}
            }
            box.addView(makeSubtitle(favs.isEmpty() ? "Nenhum favorito ainda — aperte ♡ num filme ou série" : favs.size() + " favoritos"));
            posters.setItems(favs);
        } else {
            // Category tabs get a horizontal category row above the grid, loaded by CategoryTask
            // on a background thread.
            RecyclerView cats = list(RecyclerView.HORIZONTAL);
            box.addView(cats, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowList = cats;
            new Thread(new CategoryTask(this, series, label, cats, grid, posters)).start();
        }
        LinearLayout.LayoutParams gl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        gl.topMargin = dp(10);
        // Added last so the grid sits below any search field, status line or category row and
        // takes the remaining height.
        box.addView(grid, gl);
    }

    public boolean closeOverlay() {
        // Returns false with no overlay, so onBackPressed moves on to its next step.
        if (overlayScroll == null) return false;
        sectionContainer.removeView(overlayScroll);
        overlayScroll = null;
        for (int i = 0; i < sectionContainer.getChildCount(); i++) {
            View c = sectionContainer.getChildAt(i);
            // Undoes saveFocus for every child of the container, then returns focus to the view
            // remembered in overlayFocus.
            if (c instanceof ViewGroup) ((ViewGroup) c).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        if (overlayFocus != null) overlayFocus.requestFocus();
        return true;
    }

    /** Keeps D-pad focus inside a detail overlay until closeOverlay. */
    public void saveFocus(ScrollView overlay) {
        for (int i = 0; i < sectionContainer.getChildCount(); i++) {
            View c = sectionContainer.getChildAt(i);
            // The overlay itself is skipped; every other container child blocks focus for its
            // descendants.
            if (c != overlay && c instanceof ViewGroup) ((ViewGroup) c).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
    }

    public void focusCurrentTab() {
        // Requests focus on the nav button tagged with currentTab.
        for (ImageButton b : navButtons) if (currentTab.equals(b.getTag())) b.requestFocus();
    }

    public void requestAdultPassword(Runnable onSuccess) {
        EditText input = makeSearchField("Senha");
        input.setId(View.generateViewId());
        // Numeric input shown as password dots.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        FrameLayout box = new FrameLayout(this);
        box.setPadding(dp(20), dp(8), dp(20), 0);
        box.addView(input);
        AlertDialog d = new AlertDialog.Builder(this)
                .setTitle("🔒 Conteúdo adulto")
                .setMessage("Digite a senha (padrão 0000)")
                .setView(box)
                .setPositiveButton("OK", null)
                .setNeutralButton("Alterar senha", null)
                .setNegativeButton("Cancelar", null)
                .create();
        // The button listeners are attached by DialogShowListener once the dialog is shown; it
        // gets the dialog, the field and the action to run on success.
        d.setOnShowListener(new DialogShowListener(this, d, input, onSuccess));
        d.show();
        // Posted so RetryAction runs on the field after the dialog has been laid out.
        input.post(new RetryAction(input));
    }

    void showDownloads(String seriesId, String seriesName) {
        // Set here too because showSeriesEpisodes reaches this without going through showSection.
        currentTab = "downloads";
        sectionContainer.removeAllViews();
        LinearLayout p = page(sectionContainer);
        if (seriesId != null) {
            Button back = makeChip(Theme.COLOR_CARD, "← Downloads");
            back.setOnClickListener(new ShellClickListener(this, "downloads", 0));
            p.addView(back);
        }
        p.addView(makeHeader(seriesId == null ? "⬇ Downloads" : "📺 " + seriesName));
        ArrayList<JSONObject> items = new ArrayList<>();
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        // With no seriesId, standalone downloads are listed and episodes are folded into one
        // "_grp" row per series with a count; with a seriesId, only that series' episodes. Three
        // episodes of series 7 plus one movie give two rows, the group carrying count 3.
        for (JSONObject d : DownloadStore.getAllJson(this)) {
            String sid = d.optString("series_id", "");
            if (seriesId != null) {
                if (sid.equals(seriesId)) items.add(d);
            } else if (sid.isEmpty()) {
                items.add(d);
            } else try {
                // One row per series: "📺 name · N episódio(s)", opened by showSeriesEpisodes.
                JSONObject g = groups.get(sid);
                if (g == null) {
                    g = new JSONObject().put("_grp", true).put("series_id", sid).put("name", d.optString("series_name", "Série")).put("poster", d.optString("poster", "")).put("count", 0);
                    groups.put(sid, g);
                    items.add(g);
                }
                g.put("count", g.optInt("count") + 1);
            } catch (Exception ignored) {}
        }
        // Sorted by name ignoring case; group rows sort by their series name.
        Collections.sort(items, (a, b) -> a.optString("name", "").compareToIgnoreCase(b.optString("name", "")));
        if (items.isEmpty()) p.addView(makeSubtitle("Nenhum download ainda. Use \"⬇ Baixar\" num filme ou episódio."));
        RecyclerView rv = list(RecyclerView.VERTICAL);
        // The reload callback redraws the same view: the full list, or this series' episodes.
        Runnable reload = seriesId == null ? new ShellTask(this, 8) : () -> showSeriesEpisodes(seriesId, seriesName);
        rv.setAdapter(new MediaListAdapter(this, items, reload, 1));
        p.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        rowList = rv;
    }

    void showAccount() {
        LinearLayout p = page(sectionContainer);
        p.addView(makeHeader("👤 Minha conta"));
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(20), dp(16), dp(20), dp(16));
        card.setBackground(Theme.roundedBackground(Theme.COLOR_CARD, dp(12)));
        TextView[] values = new TextView[4];
        String[] names = {"Usuário", "Vencimento", "Status", "Conexões"};
        for (int i = 0; i < 4; i++) {
            card.addView(makeSubtitle(names[i]));
            values[i] = caption(Theme.COLOR_WHITE, 18);
            // The user name is known locally; the other three values stay "…" until
            // BackgroundTask2 fills them.
            values[i].setText(i == 0 ? ApiClient.user : "…");
            card.addView(values[i]);
        }
        p.addView(card, new LinearLayout.LayoutParams(dp(420), ViewGroup.LayoutParams.WRAP_CONTENT));
        new Thread(new BackgroundTask2(this, values[1], values[2], values[3])).start();
        LinearLayout buttons = new LinearLayout(this);
        buttons.setPadding(0, dp(16), 0, 0);
        Button downloads = makeChip(Theme.COLOR_CARD, "⬇ Meus downloads");
        downloads.setOnClickListener(new MenuClickListener(this, 0));
        Button logout = makeChip(Theme.COLOR_ERROR, "Sair da conta");
        logout.setOnClickListener(new MenuClickListener(this, 1));
        buttons.addView(downloads);
        buttons.addView(logout);
        p.addView(buttons);
    }

    void showFeedback() {
        LinearLayout p = page(sectionContainer);
        p.addView(makeHeader("💬 Feedback"));
        p.addView(makeSubtitle("Conte o que podemos melhorar, ou avise de um canal com problema:"));
        EditText msg = makeSearchField("Escreva aqui…");
        msg.setSingleLine(false);
        msg.setMinLines(4);
        msg.setGravity(Gravity.TOP | Gravity.START);
        p.addView(msg, new LinearLayout.LayoutParams(dp(560), ViewGroup.LayoutParams.WRAP_CONTENT));
        Button send = makeChip(Theme.COLOR_ACCENT, "Enviar");
        send.setOnClickListener(new ShellClickListener2(this, msg, send, 1));
        send.setOnKeyListener(new RightKeyListener());
        msg.setOnKeyListener(new KeyNavigationListener2(msg, send, 0));
        // Reuses the LinearLayout params that makeChip set, adding a top margin before the button
        // is added.
        LinearLayout.LayoutParams sl = (LinearLayout.LayoutParams) send.getLayoutParams();
        sl.topMargin = dp(12);
        p.addView(send);
    }

    @Override
    public void onBackPressed() {
        // BACK first closes the archive panel, then the player, then an open detail overlay, then
        // returns to home; only on home does the system default run.
        if (playerLayer != null && playerLayer.getVisibility() == View.VISIBLE) {
            if (archivePanel.getVisibility() == View.VISIBLE) archivePanel.setVisibility(View.GONE);
            else stopLive();
            return;
        }
        if (closeOverlay()) return;
        if (!"home".equals(currentTab)) {
            showSection("home");
            focusCurrentTab();
            return;
        }
        super.onBackPressed();
    }

    /** Fullscreen live keys: OK shows the overlay, UP/DOWN zap while it is hidden. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (playerLayer != null && playerLayer.getVisibility() == View.VISIBLE && e.getAction() == KeyEvent.ACTION_DOWN) {
            int k = e.getKeyCode();
            // With the overlay and archive panel hidden, OK shows the controls and reloads
            // now/next, while UP/DOWN and channel keys zap and the event is consumed.
            if (controlsOverlay.getVisibility() != View.VISIBLE && archivePanel.getVisibility() != View.VISIBLE) {
                if (k == KeyEvent.KEYCODE_DPAD_CENTER || k == KeyEvent.KEYCODE_ENTER) { showControls(); refresh(true); return true; }
                if (k == KeyEvent.KEYCODE_DPAD_UP || k == KeyEvent.KEYCODE_CHANNEL_UP) { zap(-1); return true; }
                if (k == KeyEvent.KEYCODE_DPAD_DOWN || k == KeyEvent.KEYCODE_CHANNEL_DOWN) { zap(1); return true; }
            } else if (controlsOverlay.getVisibility() == View.VISIBLE) {
                // Any key while the controls are up pushes auto-hide back to 6 seconds from now.
                mainHandler.removeCallbacks(autoHideTask);
                mainHandler.postDelayed(autoHideTask, 6000);
            }
        }
        return super.dispatchKeyEvent(e);
    }

    /** Back from the player: open details are built again by their poster, so they show the resume point it saved. */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (overlayScroll != null && overlayFocus != null) overlayFocus.callOnClick();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Live playback is torn down whenever the activity stops while playing.
        if (playing) stopLive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message posted through mainHandler, so no task
        // runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        if (exoPlayer != null) exoPlayer.release();
    }

    // ---------------------------------------------------------------- live TV

    public void searchChannelsAsync(String categoryId, StreamAdapter a, TextView status, String selectName) {
        new Thread(new UiTask(this, categoryId, a, status, selectName, 6)).start();
    }

    public ArrayList<JSONObject> loadChannelFavorites() {
        try {
            // Channel favourites are a JSON array string under key "ch"; a missing key gives "[]"
            // and malformed data an empty list.
            return toObjectList(new JSONArray(getSharedPreferences("p2h_favs", MODE_PRIVATE).getString("ch", "[]")));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void selectChannel(int index, List list) {
        // index must be within list; playlist and playIndex are kept so zap can move from here.
        playlist = list;
        playIndex = index;
        open((JSONObject) list.get(index));
    }

    public void setCurrentItem(JSONObject item) {
        playlist = new ArrayList(Collections.singletonList(item));
        playIndex = 0;
        open(item);
    }

    void zap(int step) {
        int n = playlist.size();
        // The double modulo wraps both ways: with 5 channels at index 0, step -1 gives (-1 % 5 +
        // 5) % 5 = 4, the last channel. One channel or none does nothing.
        if (n > 1) selectChannel(((playIndex + step) % n + n) % n, playlist);
    }

    void open(JSONObject item) {
        // Resets all per-channel playback state before showCurrentItem reads it.
        currentItem = item;
        qualities = item.optJSONArray("qualities");
        qualityIndex = 0;
        retryCount = 0;
        triedQualities.clear();
        retrying = false;
        prefetchActive = false;
        prefetchItem = item;
        String name = item.optString("name", "");
        boolean fav = false;
        // A channel counts as favourite when any saved favourite has the same name.
        for (JSONObject f : loadChannelFavorites()) fav |= f.optString("name", "").equals(name);
        favoriteButton.setText(fav ? "♥" : "♡");
        favoriteButton.setTextColor(fav ? Theme.COLOR_ERROR : Theme.COLOR_MUTED);
        liveTitle.setText(name);
        badgeRow.removeAllViews();
        setProgress(0);
        // ReconnectTask mode 5 gets the new item on its own thread.
        new Thread(new ReconnectTask(5, item)).start();
        showCurrentItem();
    }

    /** (Re)opens currentItem at qualityIndex: resolves the URL off the main thread, ChannelOpener plays it. */
    public void showCurrentItem() {
        JSONObject item = currentItem;
        String id = item.optString("stream_id", "");
        // A quality entry's "id" replaces stream_id; with no qualities, or qualityIndex past the
        // end, stream_id is played.
        if (qualities != null && qualityIndex < qualities.length()) id = qualities.optJSONObject(qualityIndex).optString("id", id);
        buildQualityChips();
        openPending = true;
        pendingResume = false;
        // Blocks focus in the sections so the D-pad stays inside the player.
        mainLayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        playerLayer.setVisibility(View.VISIBLE);
        showConnecting("Conectando…");
        // Only the first open of a session starts the badge and ping loops; removing them before
        // posting prevents two copies running.
        if (!playing) {
            playing = true;
            controlsShown = true;
            mainHandler.removeCallbacks(p2pBadgeTask);
            mainHandler.removeCallbacks(pingTask);
            mainHandler.post(p2pBadgeTask);
            mainHandler.post(pingTask);
            showControls();
        }
        try {
            P2pEngine engine = P2pEngine.getInstance(this);
            // The P2P engine is always given stream_id, not the quality id; any failure starting
            // it is ignored and playback goes on.
            engine.worker.execute(new P2pTask2(engine, item.optString("stream_id", id), 2));
        } catch (Exception ignored) {}
        final String playId = id;
        new Thread(() -> {
            String url = "", error = "";
            boolean busy = false;
            try {
                JSONObject r = ApiClient.playUrl("live", playId, "m3u8");
                url = r.optString("url", "");
                error = r.optString("error", "");
                busy = r.optBoolean("busy", false);
            } catch (Exception e) {
                error = "Sem conexão com o servidor.";
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            String u = url, err = error;
            boolean b = busy;
            // Left before the URL came (BACK while connecting): not played, and the screen /api/play took is given back.
            mainHandler.post(() -> new ChannelOpener(this, openPending ? u : "", err, b, !openPending).run());
        }).start();
    }

    void buildQualityChips() {
        qualityRow.removeAllViews();
        qualityRow.addView(favoriteButton);
        // Rebuilt on every open: the favourite button, one chip per quality with the current one
        // highlighted, then the recordings chip. With qualities HD and SD and qualityIndex 1, the
        // row reads ♡, HD, SD highlighted, Gravações.
        for (int i = 0; qualities != null && i < qualities.length(); i++) {
            Button q = chipButton(qualities.optJSONObject(i).optString("q", "?"));
            boolean selected = i == qualityIndex;
            if (selected) q.setBackground(Theme.roundedBackground(0xCC3A8DFF, dp(6)));
            q.setOnFocusChangeListener(new ButtonFocusListener(this, selected, q));
            q.setOnClickListener(new ClickActionListener(i, 0, this));
            qualityRow.addView(q);
        }
        Button archive = chipButton("🕘 Gravações");
        archive.setOnClickListener(v -> showArchive());
        qualityRow.addView(archive);
    }

    void showControls() {
        controlsOverlay.setVisibility(View.VISIBLE);
        // Focus lands on the favourite button, the first chip, so the D-pad starts at the left of
        // the row.
        favoriteButton.requestFocus();
        mainHandler.removeCallbacks(autoHideTask);
        mainHandler.postDelayed(autoHideTask, 6000);
    }

    /** The catch-up list of the channel that is playing; a row opens timeshift in PlayerActivity. */
    void showArchive() {
        // The controls are hidden first so focus stays within the panel.
        controlsOverlay.setVisibility(View.GONE);
        archiveTitle.setText("🕘 Gravações · " + currentItem.optString("name", ""));
        // The old adapter is dropped so the previous channel's recordings never show while the new
        // ones load.
        archiveList.setAdapter(null);
        archivePanel.setVisibility(View.VISIBLE);
        // BackgroundTask2 mode 9 loads the recordings for this stream_id and gets the title and
        // list.
        new Thread(new BackgroundTask2(this, currentItem.optString("stream_id", ""), archiveTitle, archiveList, 9)).start();
        archiveList.post(new FocusRetryTask(archiveList, 1));
    }

    /** Teardown of the live player (BACK or leaving the activity): ChannelOpener's failure path, silent. */
    void stopLive() { new ChannelOpener(this, "", "", false, true).run(); }

    public void showConnecting(String text) {
        connectingText.setText(text);
        connectingText.setVisibility(View.VISIBLE);
    }

    public void hideConnecting() {
        connectingText.setVisibility(View.GONE);
        // When nothing is playing anymore, hiding the connecting text also closes the player.
        if (!playing) leavePlayer();
    }

    /** Leaves the fullscreen player and gives the focus back to the channel list. */
    public void showLiveOverlay() {
        leavePlayer();
        if (channelList != null) channelList.requestFocus();
    }

    void leavePlayer() {
        // With openPending false, a URL that arrives later is passed to ChannelOpener as empty, so
        // it is not played.
        openPending = false;
        prefetchActive = false;
        controlsShown = false;
        mainHandler.removeCallbacks(reloadTask);
        mainHandler.removeCallbacks(stopTask);
        mainHandler.removeCallbacks(autoHideTask);
        controlsOverlay.setVisibility(View.GONE);
        archivePanel.setVisibility(View.GONE);
        infoBadge.setVisibility(View.GONE);
        playerLayer.setVisibility(View.GONE);
        // Gives focus back to the sections, undoing the block set in showCurrentItem.
        mainLayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /** Now/next of the playing channel from its EPG; b also shows the overlay. */
    public void refresh(boolean b) {
        // The item is captured before the thread starts, so a zap during the request does not
        // change which channel is queried.
        final JSONObject item = currentItem;
        if (!playing) return;
        if (b) showControls();
        new Thread(() -> {
            try {
                JSONArray epg = ApiClient.getArray("/api/live/epg?stream_id=" + ApiClient.encodeParam(item.optString("stream_id")));
                long now = System.currentTimeMillis() / 1000;
                String cur = "", next = "";
                double frac = 0;
                for (int i = 0; i < epg.length(); i++) {
                    JSONObject e = epg.getJSONObject(i);
                    long start = e.optLong("start_ts"), stop = e.optLong("stop_ts");
                    // The current show is the entry with start ≤ now < stop; next is the first
                    // later entry in array order. Start 1000, stop 4600, now 1900 gives 900 / 3600
                    // = 0.25, drawn as 250 of 1000.
                    if (start <= now && now < stop) {
                        cur = e.optString("title", "");
                        // Math.max(1, …) avoids dividing by zero for an entry whose start equals
                        // its stop.
                        frac = (now - start) / (double) Math.max(1, stop - start);
                    } else if (start > now && next.isEmpty()) {
                        next = e.optString("title", "");
                    }
                }
                // Any error skips the update, leaving the previous now/next on screen.
                mainHandler.post(new LiveInfoUpdater(this, cur, next, frac));
            } catch (Exception ignored) {}
        }).start();
    }

    public void setProgress(double fraction) {
        // Clamped before scaling: 1.2 shows as 1000 and -0.1 as 0.
        epgBar.setProgress((int) Math.round(Math.max(0, Math.min(1, fraction)) * 1000));
    }

    /** Every 30 s while playing: warm the channel's other qualities (P2pTask default mode). */
    public void prefetchStreams(boolean on) {
        prefetchActive = on;
        prefetchItem = currentItem;
        // Only with more than one quality; P2pTask mode 2 gets the list, the current index and the
        // item.
        if (on && qualities != null && qualities.length() > 1)
            new Thread(new P2pTask(this, qualities, qualityIndex, currentItem, 2)).start();
    }

    // ---------------------------------------------------------------- vod / series / downloads / favourites

    public void fetchCategory(boolean isSeries, String categoryId, PosterAdapter adapter) {
        // The category id is URL-encoded into the series or vod path depending on isSeries.
        final String path = (isSeries ? "/api/series?category_id=" : "/api/vod/streams?category_id=") + ApiClient.encodeParam(categoryId);
        new Thread(() -> {
            try {
                // Read through ApiClient's cached GET; errors are dropped silently and the adapter
                // keeps its current items.
                mainHandler.post(new ListDispatcher(adapter, toObjectList(ApiClient.getArrayCached(path)), 2));
            } catch (Exception ignored) {}
        }).start();
    }

    public void playMovie(String streamId, String ext, boolean startFromBeginning) {
        // The resume key is "movie-" plus the stream id, the same form playDownload builds for a
        // downloaded movie.
        startActivity(new Intent(this, PlayerActivity.class).putExtra("kind", "movie").putExtra("id", streamId).putExtra("ext", ext)
                .putExtra("resumeKey", "movie-" + streamId).putExtra("startFromBeginning", startFromBeginning));
    }

    /** PlayerActivity takes the episode's id, ext and resume key from the list, and records it as the last one. */
    public void playSeries(String seriesId, String seriesName, String cover, ArrayList episodes, int index) {
        JSONArray list = new JSONArray();
        // Episodes are copied into a JSONArray and passed as its string, since Intent extras
        // cannot carry JSONObject.
        for (Object o : episodes) list.put(o);
        startActivity(new Intent(this, PlayerActivity.class).putExtra("seriesId", seriesId).putExtra("seriesName", seriesName)
                .putExtra("seriesPoster", cover).putExtra("episodes", list.toString()).putExtra("index", index));
    }

    /** Opens a series' details by id and name, as a click on its poster does. */
    public void onSeriesClick(String seriesId, String name) {
        try {
            new ShellClickListener(new PosterAdapter(this, "series"), new JSONObject().put("series_id", seriesId).put("name", name), 5).onClick(sectionContainer);
        } catch (Exception ignored) {}
    }

    /**
     * Same downloads screen, narrowed to one series and given a back chip.
     */
    public void showSeriesEpisodes(String seriesId, String seriesName) { showDownloads(seriesId, seriesName); }

    public void playDownload(String key, JSONObject record) {
        String kind = "series".equals(record.optString("playKind")) ? "series-" : "movie-";
        startActivity(new Intent(this, PlayerActivity.class).putExtra("url", Uri.fromFile(new File(record.optString("file"))).toString())
                .putExtra("resumeKey", kind + record.optString("playId")));
    }

    /** Movie/series favourite; returns the new state. The item is kept for the "⭐ Favoritos" tab. */
    public boolean toggleFavorite(String id, JSONObject item, String type) {
        // Two preference files: p2h_vfavs holds the on/off flag per id, p2h_vfav_items a JSON copy
        // of the item for the favourites tab.
        boolean fav = !getSharedPreferences("p2h_vfavs", MODE_PRIVATE).getBoolean(id, false);
        getSharedPreferences("p2h_vfavs", MODE_PRIVATE).edit().putBoolean(id, fav).apply();
        SharedPreferences.Editor items = getSharedPreferences("p2h_vfav_items", MODE_PRIVATE).edit();
        try {
            // The item is copied through its string form, so adding "_ftype" never alters the
            // caller's object; turning a favourite off removes the copy.
            if (fav) items.putString(id, new JSONObject(item.toString()).put("_ftype", type).toString());
            else items.remove(id);
        } catch (Exception ignored) {}
        items.apply();
        return fav;
    }
}
