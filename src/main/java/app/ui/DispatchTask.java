package app.ui;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.DataChannel;

/**
 * Small posted steps, chosen by kind: 2 adopts a peer's DataChannel, 4 plays a game's channel
 * alone, 7 focuses a category row, 9 reports a failed feedback send, 10 selects the live category
 * that kept focus, 16 tells the audio sink listener its track was released.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public DispatchTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // Answerer side: the remote peer opened the channel, so it is adopted here as the
                // initiator's own is in P2pEngine.createPeer.
                PeerLink link = (PeerLink) target;
                DataChannel dc = (DataChannel) value;
                link.dataChannel = dc;
                dc.registerObserver(new ChannelObserver(link));
                return;
            }
            case 4: {
                // The channel's category list could not be loaded: play the channel by itself.
                ArrayList<JSONObject> single = new ArrayList<>();
                single.add((JSONObject) value);
                ((Shell) target).selectChannel(0, single);
                return;
            }
            case 7: {
                // Posted after scrolling to the row, so the row is laid out by now.
                RecyclerView rv = (RecyclerView) target;
                int pos = ((CategoryAdapter2) value).nextFocusLeftId;
                View v = rv.getLayoutManager() != null ? rv.getLayoutManager().findViewByPosition(pos) : null;
                if (v != null) v.requestFocus(); else rv.requestFocus();
                return;
            }
            case 9: {
                ((Button) value).setEnabled(true);
                ((Shell) target).showToast("Não foi possível enviar");
                return;
            }
            case 10: {
                CategoryAdapter2 adapter = (CategoryAdapter2) target;
                if (adapter.selected != null) adapter.selected.accept(((JSONObject) value).optString("category_id"));
                return;
            }
            default:
                ((A1.k_2) target).onAudioTrackReleased((W.S_2) value);
        }
    }
}
