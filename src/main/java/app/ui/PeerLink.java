/*
 * PeerConnection observer for one remote peer in a P2pEngine swarm. It relays locally gathered ICE
 * candidates and SDP to that peer through the engine's sendSignal, and keeps the latest ICE state
 * as a string. On disconnect or failure it schedules one follow-up task per peer id, four seconds
 * later. Incoming data channels are handed to the engine's worker executor.
 */
package app.ui;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public final class PeerLink implements PeerConnection.Observer {
    public PeerConnection connection;
    public final String peerId;
    /**
     * Volatile so readers on other threads see the latest ICE state name.
     */
    public volatile String connectionState;
    public DataChannel dataChannel;
    /**
     * Stays false until flushPendingCandidates runs.
     */
    public boolean candidatesReady;
    public final ArrayList pendingCandidates;
    public final P2pEngine swarm;

    public PeerLink(P2pEngine swarm, String peerId) {
        this.swarm = swarm;
        this.connectionState = "new";
        this.candidatesReady = false;
        this.pendingCandidates = new ArrayList();
        this.peerId = peerId;
    }

    /**
     * Requires connection to be set. The ready flag is raised before draining, then every held
     * candidate is added in arrival order and the list is emptied.
     */
    public final void flushPendingCandidates() {
        this.candidatesReady = true;
        Iterator it = this.pendingCandidates.iterator();
        while (it.hasNext()) {
            this.connection.addIceCandidate((IceCandidate) it.next());
        }
        this.pendingCandidates.clear();
    }

    public final boolean isChannelOpen() {
        // Any exception while querying the channel state is reported as closed.
        try {
            DataChannel dataChannel = this.dataChannel;
            if (dataChannel != null) {
                if (dataChannel.state() == DataChannel.State.OPEN) {
                    return true;
                }
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreamArr) {
    }

    @Override
    public final void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        org.webrtc.q_2.b(this, peerConnectionState);
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        this.swarm.worker.execute(new DispatchTask(this, dataChannel, 2));
    }

    @Override
    public final void onIceCandidate(IceCandidate iceCandidate) {
        // putValue takes the value first and the key second, so this builds {t: "signal", to:
        // peerId, data: {type: "candidate", candidate, sdpMid, sdpMLineIndex}}.
        SafeJsonObject message = new SafeJsonObject();
        message.putValue("signal", "t");
        message.putValue(this.peerId, "to");
        SafeJsonObject data = new SafeJsonObject();
        data.putValue("candidate", "type");
        data.putValue(iceCandidate.sdp, "candidate");
        data.putValue(iceCandidate.sdpMid, "sdpMid");
        data.putInt(iceCandidate.sdpMLineIndex, "sdpMLineIndex");
        message.putValue(data, "data");
        P2pEngine.sendSignal(this.swarm, message);
    }

    @Override
    public final void onIceCandidateError(IceCandidateErrorEvent iceCandidateErrorEvent) {
        org.webrtc.q_2.c(this, iceCandidateErrorEvent);
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] iceCandidateArr) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        String stateName;
        stateName = iceConnectionState.toString();
        this.connectionState = stateName;
        Log.d("P2pEngine", "ICE " + this.peerId + " -> " + iceConnectionState);
        // Once connected, the peer's entry is removed from the swarm's metadata map.
        if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED || iceConnectionState == PeerConnection.IceConnectionState.COMPLETED) {
            this.swarm.metadata.remove(this.peerId);
        }
        if (iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED || iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
            // Nothing is scheduled once the engine is closed, without a session, or for a null id.
            // seenIds.add returns false for an id already present, so only the first drop per peer
            // id schedules the task.
            if (swarm.closed || swarm.currentSession == null || peerId == null || !swarm.seenIds.add(peerId)) {
                return;
            }
            swarm.scheduler.schedule(new P2pTask2(swarm, peerId, 3), 4L, TimeUnit.SECONDS);
        }
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public final void onRemoveTrack(RtpReceiver rtpReceiver) {
        org.webrtc.q_2.d(this, rtpReceiver);
    }

    @Override
    public final void onRenegotiationNeeded() {
    }

    @Override
    public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
        org.webrtc.q_2.e(this, candidatePairChangeEvent);
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        org.webrtc.q_2.f(this, iceConnectionState);
    }

    @Override
    public final void onTrack(RtpTransceiver rtpTransceiver) {
        org.webrtc.q_2.g(this, rtpTransceiver);
    }

    public final void sendSdp(String type, SessionDescription description) {
        // Same envelope as a candidate: {t: "signal", to: peerId, data: {type, sdp}}.
        SafeJsonObject message = new SafeJsonObject();
        message.putValue("signal", "t");
        message.putValue(this.peerId, "to");
        SafeJsonObject data = new SafeJsonObject();
        data.putValue(type, "type");
        data.putValue(description.description, "sdp");
        message.putValue(data, "data");
        P2pEngine.sendSignal(this.swarm, message);
    }
}
