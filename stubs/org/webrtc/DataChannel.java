// Stand-in for org.webrtc.DataChannel (WebRTC for Android is not served here): carries messages to its in-JVM partner channel.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * send() copies the bytes and hands them to the partner's signaling thread, which delivers them in
 * order to its observer (queued until one is registered). bufferedAmount() counts bytes not yet
 * delivered. An observer registered on an open channel hears onStateChange once, since the
 * answerer adopts its channel on another thread after it opened.
 */
public class DataChannel {
    final PeerConnection owner;
    final String label;
    volatile DataChannel peer;
    volatile State state = State.CONNECTING;
    Observer observer;
    final ArrayList<Buffer> early = new ArrayList<>();
    final AtomicLong buffered = new AtomicLong();

    DataChannel(PeerConnection owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    public void registerObserver(Observer o) {
        ArrayList<Buffer> queued;
        boolean open;
        synchronized (this) {
            observer = o;
            queued = new ArrayList<>(early);
            early.clear();
            open = state == State.OPEN;
        }
        owner.post(() -> {
            if (open) o.onStateChange();
            for (Buffer b : queued) o.onMessage(b);
        });
    }

    public State state() {
        return state;
    }

    public long bufferedAmount() {
        return buffered.get();
    }

    public boolean send(Buffer buffer) {
        DataChannel to = peer;
        if (state != State.OPEN || to == null) return false;
        byte[] copy = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(copy);
        buffered.addAndGet(copy.length);
        Buffer message = new Buffer(ByteBuffer.wrap(copy), buffer.binary);
        to.owner.post(() -> {
            Observer o;
            synchronized (to) {
                o = to.observer;
                if (o == null) to.early.add(message);
            }
            if (o != null) o.onMessage(message);
            // The amount falls only after the partner's signaling thread has taken the message,
            // whereas WebRTC lowers it as the bytes leave for the network, not when the other end
            // receives them.
            long previous = buffered.getAndAdd(-copy.length);
            Observer mine = observer;
            if (mine != null) owner.post(() -> mine.onBufferedAmountChange(previous));
        });
        return true;
    }

    void open() {
        setState(State.OPEN);
    }

    /** Closes both ends: each goes CLOSING then CLOSED after the messages already sent. */
    public void close() {
        synchronized (this) {
            if (state == State.CLOSING || state == State.CLOSED) return;
        }
        setState(State.CLOSING);
        owner.post(() -> setState(State.CLOSED));
        DataChannel p = peer;
        if (p != null) p.close();
    }

    void setState(State s) {
        Observer o;
        synchronized (this) {
            if (state == State.CLOSED) return;
            state = s;
            o = observer;
        }
        if (o != null) owner.post(o::onStateChange);
    }

    /** Options are stored by the real library; the in-JVM channel is always reliable and ordered. */
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }
}
