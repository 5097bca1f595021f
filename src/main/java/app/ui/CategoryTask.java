/*
 * Runnable with four modes that share seven generic fields, whose meaning depends on the
 * constructor. Mode 0 fetches the cached series or VOD categories and keeps those allowed in the
 * section. It then posts a mode 1 task on shell.mainHandler. Mode 1 binds a CategoryAdapter to the
 * category list and loads the first category into the poster adapter. Mode 2 and any other mode
 * pass a load error on to a listener.
 */
package app.ui;

import android.util.Pair;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryTask implements Runnable {

    /**
     * In modes 0 and 1, context is the Shell, primaryView the category list, secondaryView the
     * poster grid and owner the PosterAdapter. payload is the section name in mode 0 and the
     * filtered list in mode 1. In the error modes these fields carry the dispatcher, range source,
     * event data and IOException.
     */
    public final Object context; public final Object primaryView; public final Object secondaryView; public final Object payload; public final Object owner; public final boolean isSeries; public final int mode;
    // ctor 0: isSeries, categoryName, catList, posterGrid, adapter
    public CategoryTask(Shell context, boolean isSeries, String payload, RecyclerView primaryView, RecyclerView secondaryView, PosterAdapter adapter) {
        this.mode = 0; this.context = context; this.isSeries = isSeries; this.payload = payload; this.primaryView = primaryView; this.secondaryView = secondaryView; this.owner = adapter;
    }
    // ctor 1: adapter, catList, posterGrid, context, categories, isSeries
    public CategoryTask(PosterAdapter adapter, RecyclerView catList, RecyclerView posterGrid, Shell context, ArrayList categories, boolean isSeries) {
        this.mode = 1; this.context = context; this.primaryView = catList; this.payload = categories; this.secondaryView = posterGrid; this.isSeries = isSeries; this.owner = adapter;
    }
    // ctor 2: owner, pair, rangeSource, segment, exception, attempted
    public CategoryTask(Object owner, Object pair, e0.r_2 rangeSource, app.events.EventData segment, IOException exception, boolean attempted, int mode) {
        this.mode = mode; this.context = owner; this.payload = pair; this.primaryView = rangeSource; this.secondaryView = segment; this.owner = exception; this.isSeries = attempted;
    }
    @Override public void run() {
        switch (mode) {
            case 0: {
                final Shell shell = (Shell) context;
                String categoryName = (String) payload;
                // Any failure in fetching, parsing or filtering is swallowed and nothing is
                // posted, so both lists keep their earlier content.
                try {
                    JSONArray cats = isSeries ? ApiClient.getArrayCached("/api/series/categories") : ApiClient.getArrayCached("/api/vod/categories");
                    ArrayList<JSONObject> filtered = new ArrayList<>();
                    for (int i = 0; i < cats.length(); i++) { JSONObject o = cats.getJSONObject(i);
                        // A missing category_name is checked as an empty string.
                        if (Shell.isAllowedSection(categoryName, o.optString("category_name", ""))) filtered.add(o); }
                    shell.mainHandler.post(new CategoryTask((PosterAdapter) owner, (RecyclerView) primaryView, (RecyclerView) secondaryView, shell, filtered, isSeries));
                } catch (Exception ignore) {} break; }
            case 1: {
                final Shell shell = (Shell) context;
                List filtered = (List) payload; RecyclerView posterGrid = (RecyclerView) secondaryView; RecyclerView catList = (RecyclerView) primaryView; PosterAdapter adapter = (PosterAdapter) owner;
                catList.setAdapter(new CategoryAdapter(adapter, posterGrid, catList, shell, (ArrayList<JSONObject>) filtered, isSeries));
                // The first category's id is stored in shell.sectionQuery and fetched right away.
                // An empty list clears the poster adapter instead.
                if (!filtered.isEmpty()) shell.fetchCategory(isSeries, shell.sectionQuery = ((JSONObject) filtered.get(0)).optString("category_id"), adapter);
                else adapter.setItems(new ArrayList<JSONObject>()); break; }
            // The Pair gives the index (first) and the PeriodId (second). isSeries carries the
            // constructor's attempted flag.
            case 2: ((player.AudioHost) ((dispatch.ControllerTask) context).owner).controller.onLoadError((Integer) ((Pair) payload).first, (app.source.PeriodId) ((Pair) payload).second, (e0.r_2) primaryView, (app.events.EventData) secondaryView, (IOException) owner, this.isSeries); break;
            default: {
                // Here the index and PeriodId come from the IndexedDispatcher, and payload is the
                // listener.
                IndexedDispatcher server = (IndexedDispatcher) context;
                int index = server.index;
                app.source.PeriodId id = server.id;
                ((app.events.EventListener) payload).onLoadError(index, id, (e0.r_2) primaryView, (app.events.EventData) secondaryView, (IOException) owner, this.isSeries); break; }
        }
    }
}
