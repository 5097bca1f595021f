// Stand-in for org.webrtc.PeerConnection (WebRTC for Android is not served here): connects to another in-JVM PeerConnection.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each connection has an id that its SDP carries ("a=x-standin-id:"). Once both sides hold a local
 * and a remote description naming each other, they connect: ICE goes CHECKING then CONNECTED, the
 * offerer's DataChannels open and their partners appear on the answerer through onDataChannel.
 * Callbacks run on the factory's signaling thread, never inside the caller's call.
 */
public class PeerConnection {
    static final Map<String, PeerConnection> REGISTRY = new ConcurrentHashMap<>();
    static final String ID_LINE = "a=x-standin-id:";

    final String id = UUID.randomUUID().toString();
    final PeerConnectionFactory factory;
    final Observer observer;
    final List<DataChannel> channels = new ArrayList<>();
    SessionDescription local, remote;
    String remoteId;
    PeerConnection partner;
    volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        REGISTRY.put(id, this);
    }

    void post(Runnable r) {
        factory.signaling.execute(r);
    }

    /**
     * Never fires onRenegotiationNeeded, which WebRTC fires for the first channel. A channel made
     * after the pair connected never gets a partner and stays CONNECTING, because tryConnect pairs
     * channels only once.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel c = new DataChannel(this, label);
        synchronized (REGISTRY) {
            channels.add(c);
        }
        return c;
    }

    public void createOffer(SdpObserver obs, MediaConstraints constraints) {
        SessionDescription d = new SessionDescription(SessionDescription.Type.OFFER, sdp());
        post(() -> obs.onCreateSuccess(d));
    }

    public void createAnswer(SdpObserver obs, MediaConstraints constraints) {
        SessionDescription d = new SessionDescription(SessionDescription.Type.ANSWER, sdp());
        post(() -> obs.onCreateSuccess(d));
    }

    /**
     * A bare session with no media or application sections, unlike WebRTC's SDP, which has an m=
     * line for data channels and for each transceiver; peers here pair by the id line alone.
     */
    String sdp() {
        return "v=0\r\no=- 0 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n" + ID_LINE + id + "\r\n";
    }

    public void setLocalDescription(SdpObserver obs, SessionDescription d) {
        synchronized (REGISTRY) {
            local = d;
        }
        boolean offer = d.type == SessionDescription.Type.OFFER;
        // Never calls onSetFailure, whatever the signaling state; WebRTC rejects a description
        // that does not fit it, such as an answer with no remote offer.
        post(() -> {
            obs.onSetSuccess();
            observer.onSignalingChange(offer ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            // One host candidate, so the app's candidate relay runs as with the real library.
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2130706431 127.0.0.1 9 typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
        tryConnect();
    }

    public void setRemoteDescription(SdpObserver obs, SessionDescription d) {
        int at = d.description.indexOf(ID_LINE);
        synchronized (REGISTRY) {
            remote = d;
            // A description with no id line is accepted but leaves remoteId null, so this side
            // never connects; WebRTC parses the whole SDP and fails on a malformed one.
            remoteId = at < 0 ? null : d.description.substring(at + ID_LINE.length()).split("\\s", 2)[0];
        }
        boolean offer = d.type == SessionDescription.Type.OFFER;
        post(() -> {
            obs.onSetSuccess();
            observer.onSignalingChange(offer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        });
        tryConnect();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        // Drops the candidate and returns true while open, even before any remote description,
        // where WebRTC returns false.
        return !closed;
    }

    /** Connects this and the peer its remote description names, once each holds both descriptions of the other. */
    void tryConnect() {
        PeerConnection offerer, answerer;
        synchronized (REGISTRY) {
            PeerConnection p = remoteId == null ? null : REGISTRY.get(remoteId);
            if (p == null || partner != null || p.partner != null || local == null || remote == null
                    || p.local == null || p.remote == null || !id.equals(p.remoteId)) return;
            partner = p;
            p.partner = this;
            offerer = local.type == SessionDescription.Type.OFFER ? this : p;
            answerer = offerer == this ? p : this;
        }
        offerer.connected();
        answerer.connected();
        for (DataChannel c : new ArrayList<>(offerer.channels)) {
            DataChannel d = new DataChannel(answerer, c.label);
            synchronized (REGISTRY) {
                answerer.channels.add(d);
            }
            c.peer = d;
            d.peer = c;
            d.open();
            answerer.post(() -> answerer.observer.onDataChannel(d));
            c.open();
        }
    }

    void connected() {
        post(() -> {
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
            observer.onConnectionChange(PeerConnectionState.CONNECTING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
        });
    }

    /** Closes the channels; the partner sees its ICE connection drop, as when a real peer goes away. */
    public void close() {
        List<DataChannel> open;
        PeerConnection p;
        synchronized (REGISTRY) {
            if (closed) return;
            closed = true;
            open = new ArrayList<>(channels);
            p = partner;
            REGISTRY.remove(id);
        }
        for (DataChannel c : open) c.close();
        if (p != null && !p.closed) {
            p.post(() -> {
                p.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                p.observer.onStandardizedIceConnectionChange(IceConnectionState.DISCONNECTED);
                p.observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
            });
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {}

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {}

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {}

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}

        default void onRemoveTrack(RtpReceiver receiver) {}

        default void onTrack(RtpTransceiver transceiver) {}
    }

    /** Stored and ignored: nothing leaves the JVM. */
    public static class IceServer {
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    /** Stored and ignored, like the ICE servers. */
    public static class RTCConfiguration {
        public SdpSemantics sdpSemantics;
        public ContinualGatheringPolicy continualGatheringPolicy;

        public RTCConfiguration(List<IceServer> iceServers) {}
    }

    public enum SdpSemantics { UNIFIED_PLAN }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    /**
     * Lacks WebRTC's NEW and CLOSED states.
     */
    public enum IceConnectionState { CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED }

    public enum PeerConnectionState { CONNECTING, CONNECTED, DISCONNECTED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER }
}
