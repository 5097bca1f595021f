// Stand-in for org.webrtc.EglBase14Impl (WebRTC for Android is not served here): only a library branch of BackgroundTask reaches it.
package org.webrtc;

public class EglBase14Impl {
    public static class EglConnection {
        public static void b() {}
    }
}
