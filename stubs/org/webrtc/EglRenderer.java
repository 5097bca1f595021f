// Stand-in for org.webrtc.EglRenderer (WebRTC for Android is not served here): only a library branch of SwitchRunnable reaches it.
package org.webrtc;

import java.util.concurrent.CountDownLatch;

public class EglRenderer {
    public interface FrameListener {
    }

    public static void e(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {}
}
