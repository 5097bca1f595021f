// Stand-in for org.webrtc.RtpTransceiver (WebRTC for Android is not served here): a type the app only passes along.
package org.webrtc;

public class RtpTransceiver {
}
