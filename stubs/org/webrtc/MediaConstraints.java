// Stand-in for org.webrtc.MediaConstraints (WebRTC for Android is not served here): a type the app only passes along.
package org.webrtc;

public class MediaConstraints {
}
