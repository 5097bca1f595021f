// Stand-in for org.webrtc.CandidatePairChangeEvent (WebRTC for Android is not served here): a type the app only passes along.
package org.webrtc;

public class CandidatePairChangeEvent {
}
