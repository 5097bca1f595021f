// Stand-in for org.webrtc.q_2, the shrinker's companion of PeerConnection.Observer's default methods, which are empty in WebRTC.
package org.webrtc;

public final class q_2 {
    public static void b(PeerConnection.Observer o, PeerConnection.PeerConnectionState s) {}
    public static void c(PeerConnection.Observer o, IceCandidateErrorEvent e) {}
    public static void d(PeerConnection.Observer o, RtpReceiver r) {}
    public static void e(PeerConnection.Observer o, CandidatePairChangeEvent e) {}
    public static void f(PeerConnection.Observer o, PeerConnection.IceConnectionState s) {}
    public static void g(PeerConnection.Observer o, RtpTransceiver t) {}
}
