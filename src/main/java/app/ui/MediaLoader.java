/*
 * Searches movies and series for a query and delivers the merged results to the UI. Kind 0 only
 * starts a new thread that runs a copy of this task with kind 1. Any non-zero kind runs both
 * ApiClient searches on the current thread, marks each result with an "_ftype" of "movie" or
 * "series", and posts a ListStatusUpdater with the list, sink and status label to the shell's
 * mainHandler.
 */
package app.ui;

import android.os.Handler;
import android.widget.TextView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class MediaLoader implements Runnable {
    public final int kind;
    public final SearchTextWatcher repository;
    public final String query;
    public final PosterAdapter sink;
    public final TextView status;

    public MediaLoader(SearchTextWatcher repository, String query, PosterAdapter sink, TextView status, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.query = query;
        this.sink = sink;
        this.status = status;
    }

    @Override 
    public final void run() {
        switch(this.kind) {
            case 0: {
                // Runs the search on a background thread
                MediaLoader loader = new MediaLoader(repository, query, sink, status, 1);
                Thread thread = new Thread(loader);
                thread.start();
                return;
            }
            default: {
                // Searches movies and series, tags each result with its type and posts the merged list
                ArrayList results = new ArrayList();
                try {
                    // A failure anywhere in the movie search drops all movie results but still
                    // lets the series search run.
                    ArrayList movies = Shell.toObjectList(ApiClient.searchItems("vod", query));
                    Iterator iterator = movies.iterator();
                    while(iterator.hasNext()) {
                        Object item = iterator.next();
                        // A tag that cannot be written is ignored; the item is still kept, only
                        // without _ftype.
                        try {
                            ((JSONObject)item).put("_ftype", "movie");
                        }
                        catch(Exception e) {
                        }
                    }

                    results.addAll(movies);
                }
                catch(Exception e) {
                }

                try {
                    ArrayList series = Shell.toObjectList(ApiClient.searchItems("series", query));
                    Iterator iterator = series.iterator();
                    while(iterator.hasNext()) {
                        Object item = iterator.next();
                        try {
                            ((JSONObject)item).put("_ftype", "series");
                        }
                        catch(Exception e) {
                        }
                    }

                    results.addAll(series);
                }
                catch(Exception e) {
                }

                // Posted even when both searches failed, so the UI then receives an empty list;
                // movies always precede series in it.
                Handler handler = repository.shell.mainHandler;
                handler.post(new ListStatusUpdater(this.sink, results, this.status, 1));
                return;
            }
        }
    }
}
