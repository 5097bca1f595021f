/*
 * Handles clicks for several lists and detail views through one listener, where the int kind picks
 * the branch and fixes what target and payload are cast to. Kinds 0 through 4 call into the shell:
 * showing a section, starting PlayerActivity for a track URL, setting the current item, passing a
 * category id on, or opening a live channel. Any other kind treats target as a PosterAdapter and
 * builds a series or movie detail overlay, replaces the section with an album list, or sets the
 * current item. Overlays are kept in shell.overlayScroll and filled by tasks on new threads.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.PlayerActivity;
import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShellClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch. Any value outside 0 to 4 falls to the poster branch, so a kind
     * that does not match target and payload fails with a ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ShellClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Here payload must be a String section name and target the Shell itself.
            case 0: {
                ((Shell) target).showSection((String) payload);
                break;
            }
            case 1: {
                TitleAdapter titleAdapter = (TitleAdapter) target;
                // getClass() on the cast reference throws NullPointerException at once if target
                // is null, before any intent is built. The same call guards the other branches.
                titleAdapter.getClass();
                // optString returns an empty string when the track has no id, so the URL then ends
                // in an empty id parameter instead of failing.
                String trackId = ((JSONObject) payload).optString("id");
                Context tracksContext = titleAdapter.shell;
                tracksContext.getClass();
                Intent tracksIntent = new Intent(tracksContext, PlayerActivity.class);
                // The URL is baseUrl, then the music file path, then the id run through
                // ApiClient.encodeParam. PlayerActivity receives it as the url extra.
                String fileUrl =
                        ApiClient.baseUrl
                                + "/api/music/file?id="
                                + ApiClient.encodeParam(trackId);
                tracksIntent.putExtra("url", fileUrl);
                tracksContext.startActivity(tracksIntent);
                break;
            }
            case 2: {
                ContentAdapter contentAdapter = (ContentAdapter) target;
                contentAdapter.getClass();
                Shell contentShell = contentAdapter.shell;
                contentShell.setCurrentItem((JSONObject) payload);
                break;
            }
            case 3: {
                CategoryAdapter2 categoryAdapter = (CategoryAdapter2) target;
                categoryAdapter.getClass();
                // A missing category_id also yields an empty string, and that empty string is
                // still forwarded.
                String categoryId = ((JSONObject) payload).optString("category_id");
                SearchInputHandler categoryListener = categoryAdapter.listener;
                // The listener takes precedence over the selected callback, and only one of the
                // two is called. When both are null the click does nothing.
                if (categoryListener != null) {
                    categoryListener.accept(categoryId);
                } else {
                    StringCallback categoryCallback = categoryAdapter.selected;
                    if (categoryCallback != null) {
                        categoryCallback.accept(categoryId);
                    }
                }
                break;
            }
            case 4: {
                ContentAdapter channelAdapter = (ContentAdapter) target;
                channelAdapter.getClass();
                Shell channelShell = channelAdapter.shell;
                channelShell.getClass();
                JSONObject channelItem = (JSONObject) payload;
                // Each lookup is guarded, so a null payload, a missing channel object and a
                // missing qualities array all end in the same unavailable toast below.
                JSONObject channel =
                        channelItem != null ? channelItem.optJSONObject("channel") : null;
                JSONArray qualities =
                        channel != null ? channel.optJSONArray("qualities") : null;
                // Example: a channel whose qualities array is [] has length 0 and is rejected just
                // like one without the key.
                if (channel == null || qualities == null || qualities.length() == 0) {
                    channelShell.showToast("Canal indisponível agora");
                } else {
                    // Both ids default to an empty string, so if either key is missing the click
                    // takes the local path below.
                    String catId = channel.optString("category_id", "");
                    String streamId = channel.optString("stream_id", "");
                    if (catId.isEmpty() || streamId.isEmpty()) {
                        // Without both ids the channel is played directly from a one-element list,
                        // and index 0 points at it.
                        ArrayList<JSONObject> asList = new ArrayList();
                        asList.add(channel);
                        channelShell.selectChannel(0, asList);
                    } else {
                        // With both ids a toast is shown first. BackgroundTask2 then runs on a new
                        // thread with kind 10 and the channel object, so the handler returns
                        // without waiting.
                        channelShell.showToast("Abrindo canal…");
                        new Thread(
                                new BackgroundTask2(
                                        channelShell, catId, streamId, channel, 10))
                                .start();
                    }
                }
                break;
            }
            default: {
                // In the poster branch, target must be a PosterAdapter and payload a non-null
                // JSONObject, since optString is called on it directly.
                PosterAdapter posterAdapter = (PosterAdapter) target;
                String kindHint = posterAdapter.category;
                JSONObject posterItem = (JSONObject) payload;
                // An _ftype on the item overrides the adapter's category. Example: an item without
                // _ftype in an adapter whose category is movie takes the movie branch, while one
                // with _ftype series takes the series branch whatever the adapter says.
                String posterType = posterItem.optString("_ftype", kindHint);
                if ("series".equals(posterType)) {
                    Shell seriesShell = posterAdapter.shell;
                    // The clicked poster view is stored in overlayFocus before the overlay is
                    // built, as in the movie branch.
                    seriesShell.overlayFocus = view;
                    ScrollView seriesPrevOverlay = seriesShell.overlayScroll;
                    // Only one detail overlay stays in the container: any previous one is removed
                    // before the new one is added and stored in overlayScroll.
                    if (seriesPrevOverlay != null) {
                        seriesShell.sectionContainer.removeView(seriesPrevOverlay);
                    }
                    // series_id is preferred, with id as the fallback. The same string keys the
                    // favorite flag and is passed to MediaTask.
                    String seriesId = posterItem.optString("series_id", posterItem.optString("id"));
                    String seriesName = posterItem.optString("name", "");
                    ScrollView seriesDetailScroll = new ScrollView(seriesShell);
                    LinearLayout seriesDetailBody = ViewUtils.createLinearLayout(seriesShell, 1);
                    seriesDetailBody.setPadding(
                            seriesShell.dp(24),
                            seriesShell.dp(16),
                            seriesShell.dp(24),
                            seriesShell.dp(16));
                    seriesDetailBody.addView(seriesShell.makeBackButton());
                    LinearLayout seriesDetailRow = new LinearLayout(seriesShell);
                    seriesDetailRow.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView seriesDetailPoster = new ImageView(seriesShell);
                    seriesDetailPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The image source falls back from cover to poster to stream_icon, then to an
                    // empty string.
                    seriesShell.loadRoundImage(
                            posterItem.optString("cover", posterItem.optString("poster", posterItem.optString("stream_icon", ""))),
                            seriesDetailPoster,
                            14);
                    LinearLayout.LayoutParams posterLp =
                            new LinearLayout.LayoutParams(
                                    seriesShell.dp(150), seriesShell.dp(225));
                    posterLp.rightMargin = seriesShell.dp(24);
                    seriesDetailRow.addView(seriesDetailPoster, posterLp);
                    LinearLayout seriesInfoCol = new LinearLayout(seriesShell);
                    seriesInfoCol.setOrientation(LinearLayout.VERTICAL);
                    TextView seriesTitleTv = new TextView(seriesShell);
                    seriesTitleTv.setText(seriesName);
                    seriesTitleTv.setTextColor(Theme.COLOR_WHITE);
                    seriesTitleTv.setTextSize(24f);
                    seriesTitleTv.setTypeface(null, Typeface.BOLD);
                    seriesInfoCol.addView(seriesTitleTv);
                    // The genre and plot views start empty here. They are handed to MediaTask
                    // below together with the episode list.
                    TextView seriesGenreTv = new TextView(seriesShell);
                    seriesGenreTv.setTextColor(Theme.COLOR_SUBTLE);
                    seriesGenreTv.setTextSize(13f);
                    seriesGenreTv.setPadding(0, seriesShell.dp(4), 0, 0);
                    seriesInfoCol.addView(seriesGenreTv);
                    TextView seriesPlotTv = new TextView(seriesShell);
                    seriesPlotTv.setTextColor(Theme.COLOR_MUTED);
                    seriesPlotTv.setTextSize(14f);
                    seriesPlotTv.setPadding(
                            0, seriesShell.dp(12), 0, seriesShell.dp(12));
                    seriesInfoCol.addView(seriesPlotTv);
                    // The chip label comes from the boolean stored under the series id in
                    // p2h_vfavs. FavoriteClickListener receives the same chip, id and item, with
                    // kind 1 here and 0 in the movie branch.
                    android.content.SharedPreferences seriesFavPrefs =
                            seriesShell.getSharedPreferences("p2h_vfavs", Context.MODE_PRIVATE);
                    String seriesFavText =
                            seriesFavPrefs.getBoolean(seriesId, false)
                                    ? "♥ Favorito"
                                    : "♡ Favoritar";
                    Button seriesFavBtn = seriesShell.makeChip(Theme.COLOR_CARD, seriesFavText);
                    seriesFavBtn.setOnClickListener(
                            new FavoriteClickListener(
                                    seriesShell, seriesFavBtn, seriesId, posterItem, 1));
                    seriesInfoCol.addView(seriesFavBtn);
                    seriesDetailRow.addView(
                            seriesInfoCol,
                            new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    seriesDetailBody.addView(seriesDetailRow);
                    TextView episodesHeader = new TextView(seriesShell);
                    episodesHeader.setText("Episódios");
                    episodesHeader.setTextColor(Theme.COLOR_WHITE);
                    episodesHeader.setTextSize(16f);
                    episodesHeader.setTypeface(null, Typeface.BOLD);
                    episodesHeader.setPadding(
                            0, seriesShell.dp(16), 0, seriesShell.dp(2));
                    seriesDetailBody.addView(episodesHeader);
                    // Episodes go into this empty vertical list, which is passed to MediaTask
                    // rather than filled here.
                    LinearLayout seriesEpisodeList = new LinearLayout(seriesShell);
                    seriesEpisodeList.setOrientation(LinearLayout.VERTICAL);
                    seriesDetailBody.addView(seriesEpisodeList);
                    seriesDetailScroll.addView(seriesDetailBody);
                    seriesDetailScroll.setBackground(
                            new GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[] {
                                        Theme.COLOR_PANEL, Theme.COLOR_DEEP
                                    }));
                    // A clickable overlay consumes touches itself, so taps on its empty areas do
                    // not reach the section views beneath it in the FrameLayout.
                    seriesDetailScroll.setClickable(true);
                    // MATCH_PARENT in both directions, so the overlay covers the whole section
                    // container.
                    seriesShell.sectionContainer.addView(
                            seriesDetailScroll,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    seriesShell.overlayScroll = seriesDetailScroll;
                    seriesShell.saveFocus(seriesDetailScroll);
                    // Child 0 of the body is the back button, because it was added first. The
                    // ReconnectTask of kind 3 is posted to it and so runs on a later UI-thread
                    // turn.
                    View seriesContent = seriesDetailBody.getChildAt(0);
                    if (seriesContent != null) {
                        seriesContent.post(
                                new ReconnectTask(
                                        3, seriesContent));
                    }
                    // MediaTask gets the empty genre, plot and episode views plus the item and
                    // name, and runs on its own thread. onClick returns as soon as the thread
                    // starts.
                    new Thread(
                            new MediaTask(
                                    seriesShell,
                                    seriesId,
                                    seriesGenreTv,
                                    seriesPlotTv,
                                    seriesEpisodeList,
                                    posterItem,
                                    seriesName))
                            .start();
                } else if ("album".equals(posterType)) {
                    Shell albumShell = posterAdapter.shell;
                    // Unlike the overlay branches, the album branch clears every view in the
                    // section container, including any open overlay, and builds a fresh header and
                    // list.
                    albumShell.sectionContainer.removeAllViews();
                    LinearLayout albumWrap = new LinearLayout(albumShell);
                    albumWrap.setOrientation(LinearLayout.VERTICAL);
                    albumWrap.addView(
                            albumShell.makeHeader("🎵 " + posterItem.optString("name", "")));
                    org.json.JSONArray albumTracks = posterItem.optJSONArray("tracks");
                    // A missing tracks array gives a count of 0. The possibly null array is passed
                    // to TitleAdapter together with that count.
                    int albumCount =
                            (albumTracks == null) ? 0 : albumTracks.length();
                    RecyclerView albumList = new RecyclerView(albumShell, null);
                    albumList.setLayoutManager(new LinearLayoutManager(albumShell, LinearLayoutManager.VERTICAL, false));
                    albumList.setAdapter(new TitleAdapter(albumShell, albumTracks, albumCount));
                    albumWrap.addView(
                            albumList,
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    albumShell.sectionContainer.addView(albumWrap);
                } else if ("movie".equals(posterType)) {
                    Shell movieShell = posterAdapter.shell;
                    movieShell.overlayFocus = view;
                    ScrollView moviePrevOverlay = movieShell.overlayScroll;
                    if (moviePrevOverlay != null) {
                        movieShell.sectionContainer.removeView(moviePrevOverlay);
                    }
                    // stream_id is preferred, with id as the fallback. This one value keys the
                    // resume position, the favorite flag and every play listener.
                    String movieStreamId = posterItem.optString("stream_id", posterItem.optString("id"));
                    // When container_extension is absent, mp4 is passed to every play listener and
                    // to makeRow.
                    String movieExt = posterItem.optString("container_extension", "mp4");
                    String movieName = posterItem.optString("name", "");
                    ScrollView movieDetailScroll = new ScrollView(movieShell);
                    LinearLayout movieDetailBody =
                            ViewUtils.createLinearLayout(movieShell, 1);
                    movieDetailBody.setPadding(
                            movieShell.dp(24),
                            movieShell.dp(16),
                            movieShell.dp(24),
                            movieShell.dp(16));
                    View movieBackBtn = movieShell.makeBackButton();
                    movieDetailBody.addView(movieBackBtn);
                    LinearLayout movieDetailRow = new LinearLayout(movieShell);
                    movieDetailRow.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView moviePoster = new ImageView(movieShell);
                    moviePoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    movieShell.loadRoundImage(
                            posterItem.optString("poster", posterItem.optString("stream_icon", "")), moviePoster, 14);
                    LinearLayout.LayoutParams moviePosterLp =
                            new LinearLayout.LayoutParams(
                                    movieShell.dp(150), movieShell.dp(225));
                    moviePosterLp.rightMargin = movieShell.dp(24);
                    movieDetailRow.addView(moviePoster, moviePosterLp);
                    LinearLayout movieInfoCol = new LinearLayout(movieShell);
                    movieInfoCol.setOrientation(LinearLayout.VERTICAL);
                    TextView movieTitleTv = new TextView(movieShell);
                    movieTitleTv.setText(movieName);
                    movieTitleTv.setTextColor(Theme.COLOR_WHITE);
                    movieTitleTv.setTextSize(24f);
                    movieTitleTv.setTypeface(null, Typeface.BOLD);
                    movieInfoCol.addView(movieTitleTv);
                    TextView movieGenreTv = new TextView(movieShell);
                    movieGenreTv.setTextColor(Theme.COLOR_SUBTLE);
                    movieGenreTv.setTextSize(13f);
                    movieGenreTv.setPadding(0, movieShell.dp(4), 0, 0);
                    movieInfoCol.addView(movieGenreTv);
                    TextView moviePlotTv = new TextView(movieShell);
                    moviePlotTv.setTextColor(Theme.COLOR_MUTED);
                    moviePlotTv.setTextSize(14f);
                    moviePlotTv.setPadding(
                            0, movieShell.dp(12), 0, movieShell.dp(16));
                    movieInfoCol.addView(moviePlotTv);
                    // Example: stream id 123 gives the key movie-123, which is read as a long from
                    // p2h_resume, with 0 when nothing is stored.
                    String movieKey = ViewUtils.concatStrings("movie-", movieStreamId);
                    android.content.SharedPreferences movieResumePrefs =
                            movieShell.getSharedPreferences("p2h_resume", Context.MODE_PRIVATE);
                    long moviePos = movieResumePrefs.getLong(movieKey, 0);
                    String movieCoverUrl =
                            posterItem.optString("poster", posterItem.optString("stream_icon", ""));
                    LinearLayout movieActions =
                            ViewUtils.createLinearLayout(movieShell, 0);
                    // A stored position above 30000 shows a resume chip, labelled with
                    // Shell.formatDuration of that position, plus a restart chip, with
                    // VodClickListener kinds 0 and 1. A position of 30000 or less, including no
                    // entry, shows one watch chip with kind 2. Example: 45000 gives two chips and
                    // 20000 gives one.
                    if (moviePos > 30000) {
                        Button movieResumeBtn =
                                movieShell.makeChip(
                                        Theme.COLOR_ACCENT,
                                        "▶ Continuar ".concat(Shell.formatDuration(moviePos)));
                        movieResumeBtn.setOnClickListener(
                                new VodClickListener(
                                        movieShell,
                                        movieStreamId,
                                        movieName,
                                        movieCoverUrl,
                                        movieExt,
                                        0));
                        movieActions.addView(movieResumeBtn);
                        Button movieRestartBtn =
                                movieShell.makeChip(Theme.COLOR_CARD, "↻ Recomeçar");
                        movieRestartBtn.setOnClickListener(
                                new VodClickListener(
                                        movieShell,
                                        movieStreamId,
                                        movieName,
                                        movieCoverUrl,
                                        movieExt,
                                        1));
                        movieActions.addView(movieRestartBtn);
                    } else {
                        Button movieWatchBtn = movieShell.makeChip(Theme.COLOR_ACCENT, "▶ Assistir");
                        movieWatchBtn.setOnClickListener(
                                new VodClickListener(
                                        movieShell,
                                        movieStreamId,
                                        movieName,
                                        movieCoverUrl,
                                        movieExt,
                                        2));
                        movieActions.addView(movieWatchBtn);
                    }
                    // The queue item carries only type, name and poster. Any exception from put is
                    // ignored, and the object is used as far as it was filled.
                    org.json.JSONObject movieQueueItem = new org.json.JSONObject();
                    try {
                        movieQueueItem
                                .put("type", "movie")
                                .put("name", movieName)
                                .put("poster", movieCoverUrl);
                    } catch (Exception ignored) {
                    }
                    // makeRow gets the same movie- key used for the resume lookup, plus the type,
                    // stream id, extension and queue item. Its view follows the play chips in the
                    // action row.
                    movieActions.addView(
                            movieShell.makeRow(
                                    ViewUtils.concatStrings("movie-", movieStreamId),
                                    "movie",
                                    movieStreamId,
                                    movieExt,
                                    movieQueueItem));
                    android.content.SharedPreferences movieFavPrefs =
                            movieShell.getSharedPreferences("p2h_vfavs", Context.MODE_PRIVATE);
                    String movieFavText =
                            movieFavPrefs.getBoolean(movieStreamId, false)
                                    ? "♥ Favorito"
                                    : "♡ Favoritar";
                    Button movieFavBtn = movieShell.makeChip(Theme.COLOR_CARD, movieFavText);
                    movieFavBtn.setOnClickListener(
                            new FavoriteClickListener(
                                    movieShell, movieFavBtn, movieStreamId, posterItem, 0));
                    movieActions.addView(movieFavBtn);
                    movieInfoCol.addView(movieActions);
                    // Both resume branches add at least one chip first, so child 0 is the resume
                    // or watch chip.
                    View firstPlayBtn =
                            movieActions.getChildCount() > 0
                                    ? movieActions.getChildAt(0)
                                    : null;
                    // Link the action buttons with the back button for D-pad navigation.
                    if (firstPlayBtn != null) {
                        // A freshly generated id lets the back button point down at the first
                        // chip. The first chip points up and left to the back button.
                        int playId = View.generateViewId();
                        firstPlayBtn.setId(playId);
                        firstPlayBtn.setNextFocusUpId(
                                movieBackBtn.getId());
                        movieBackBtn.setNextFocusDownId(playId);
                        firstPlayBtn.setNextFocusLeftId(
                                movieBackBtn.getId());
                        // The loop starts at 1 because child 0 was linked above. It covers the
                        // restart chip, the makeRow view and the favorite chip in that order.
                        for (int mba = 1; mba < movieActions.getChildCount(); mba++) {
                            movieActions
                                    .getChildAt(mba)
                                    .setNextFocusUpId(
                                            movieBackBtn.getId());
                        }
                    }
                    movieDetailRow.addView(
                            movieInfoCol,
                            new LinearLayout.LayoutParams(
                                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                    movieDetailBody.addView(movieDetailRow);
                    movieDetailScroll.addView(movieDetailBody);
                    movieDetailScroll.setBackground(
                            new GradientDrawable(
                                    GradientDrawable.Orientation.TOP_BOTTOM,
                                    new int[] {
                                        Theme.COLOR_PANEL, Theme.COLOR_DEEP
                                    }));
                    movieDetailScroll.setClickable(true);
                    movieShell.sectionContainer.addView(
                            movieDetailScroll,
                            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    movieShell.overlayScroll = movieDetailScroll;
                    movieShell.saveFocus(movieDetailScroll);
                    // Here the ReconnectTask goes to the first action chip, whereas the series
                    // overlay posts it to the back button.
                    if (movieActions.getChildCount() > 0) {
                        movieActions
                                .getChildAt(0)
                                .post(
                                        new ReconnectTask(
                                                3,
                                                movieActions.getChildAt(0)));
                    }
                    // BackgroundTask2 starts with kind 0 and the stream id, genre and plot views.
                    // The channel branch uses the same class with kind 10 and different arguments.
                    new Thread(
                            new BackgroundTask2(
                                    movieShell,
                                    movieStreamId,
                                    movieGenreTv,
                                    (Object) moviePlotTv,
                                    0))
                            .start();
                } else {
                    // Any other poster type, including an empty one, is handed to setCurrentItem,
                    // the same call that kind 2 makes.
                    Shell posterShell = posterAdapter.shell;
                    posterShell.setCurrentItem(posterItem);
                }
                break;
            }
        }
    }
}
