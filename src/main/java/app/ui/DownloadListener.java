/*
 * Single callback through which DeferredAction delivers integer download status codes.
 */
package app.ui;

/** 下载状态回调。 */
public interface DownloadListener {
    void onStatus(int status);
}
