// Stand-in for org.webrtc.VideoFrame (WebRTC for Android is not served here): only a library branch of SwitchRunnable reaches it.
package org.webrtc;

public class VideoFrame {
    public interface I420Buffer {
    }
}
