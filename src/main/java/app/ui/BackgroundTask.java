/*
 * Runnable that performs one of several fixed jobs, chosen by the action code given at
 * construction, so one class can be posted to a worker for each job. Codes 0 and 1 delegate to
 * ApiClient. Codes 2 and 3 issue blocking HTTP requests, read each body to the end and discard it,
 * so they must not run on the main thread. Code 4 and every other value call static methods on
 * EglBase10Impl and EglBase14Impl connection classes. Exceptions in codes 2 and 3 are caught and
 * dropped, so the caller never sees a result or an error.
 */
package app.ui;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

public final class BackgroundTask implements Runnable {
    /**
     * Selects the job in run(); any value other than 0 to 4 falls to the default branch.
     */
    public final int action;

    public BackgroundTask(int op) {
        this.action = op;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ApiClient.stopStream();
                return;
            case 1:
                ApiClient.pingDevice();
                return;
            case 2:
                try {
                    JSONArray cats = ApiClient.getArrayCached("/api/live/categories");
                    if (cats.length() != 0) {
                        // Only the first category, and below only its first stream, is examined;
                        // an empty category or stream list ends the job without a request.
                        JSONArray streams = ApiClient.liveStreams(cats.getJSONObject(0).optString("category_id"));
                        if (streams.length() != 0) {
                            JSONObject first = streams.getJSONObject(0);
                            JSONArray qualities = first.optJSONArray("qualities");
                            // A stream with a non-empty qualities array uses its first quality
                            // entry and that entry's id; otherwise the stream itself and its
                            // stream_id are used. Example: {stream_id:"9", qualities:[{id:"9hd"}]}
                            // yields "9hd", while {stream_id:"9"} yields "9".
                            JSONObject target = (qualities == null || qualities.length() <= 0) ? first : qualities.getJSONObject(0);
                            String streamId = target.optString((qualities == null || qualities.length() <= 0) ? "stream_id" : "id");
                            if (streamId != null && !streamId.isEmpty()) {
                                String warmUrl = ApiClient.playUrl("live", streamId, "m3u8").optString("url", "");
                                if (!warmUrl.isEmpty() && !warmUrl.isEmpty()) {
                                    OkHttpClient client = ApiClient.client();
                                    Request.Builder builder = new Request.Builder();
                                    builder.url(warmUrl);
                                    Request request = builder.build();
                                    // execute() blocks until the response arrives, and the body is
                                    // read fully only to be thrown away; nothing from it reaches
                                    // the caller.
                                    Response response = client.newCall(request).execute();
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        body.string();
                                    }
                                    // Closing after the body is read releases the response's
                                    // connection back to the client.
                                    response.close();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 3:
                try {
                    // Same fetch-and-discard pattern, against /api/nativeversion on
                    // ApiClient.baseUrl, with the request built through ApiClient.newRequest.
                    Response response = ApiClient.client().newCall(ApiClient.newRequest(ApiClient.baseUrl + "/api/nativeversion").build()).execute();
                    ResponseBody body = response.body();
                    if (body != null) {
                        body.string();
                    }
                    response.close();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            case 4:
                EglBase10Impl.EglConnection.a();
                return;
            // Reached by any action that is not 0 through 4, including negative values.
            default:
                EglBase14Impl.EglConnection.b();
                return;
        }
    }
}
