package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.p2hybrion.tv.Shell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Dialog click handler. Every option plays from position; option 1 first drops the saved progress.
 */
public final class SeriesDialogListener implements DialogInterface.OnClickListener {
    public final Shell shell;
    public final JSONObject item;
    public final String title;
    public final String category;
    public final String ext;
    public final List episodes;
    public final int position;

    public SeriesDialogListener(Shell shell, JSONObject item, String title, String category, String ext, ArrayList episodes, int position) {
        super();
        this.shell = shell;
        this.item = item;
        this.title = title;
        this.category = category;
        this.ext = ext;
        this.episodes = episodes;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (which == 1) {
            // Segunda opção: limpa o progresso salvo da série antes de tocar.
            shell.getSharedPreferences("p2h_resume", Context.MODE_PRIVATE)
                    .edit().remove("series-" + item.optString("id")).apply();
        }
        // The cast holds because the constructor only accepts an ArrayList.
        shell.playSeries(title, category, ext, (ArrayList) episodes, position);
    }
}
