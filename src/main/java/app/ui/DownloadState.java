/*
 * The fields are volatile because the download thread writes them while the main thread reads
 * them.
 */
package app.ui;

/**
 * 单个下载的进度、取消标记与状态监听。
 */
public final class DownloadState {
    public volatile long bytesDone, totalBytes;
    public volatile boolean cancelled;
    public volatile DownloadListener listener;
}
