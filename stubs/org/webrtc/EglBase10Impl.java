// Stand-in for org.webrtc.EglBase10Impl (WebRTC for Android is not served here): only a library branch of BackgroundTask reaches it.
package org.webrtc;

public class EglBase10Impl {
    public static class EglConnection {
        public static void a() {}
    }
}
