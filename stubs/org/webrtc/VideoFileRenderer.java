// Stand-in for org.webrtc.VideoFileRenderer (WebRTC for Android is not served here): only a library branch of SwitchRunnable reaches it.
package org.webrtc;

public class VideoFileRenderer {
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {}
}
