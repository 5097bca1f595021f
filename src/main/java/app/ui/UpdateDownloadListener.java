package app.ui;

import android.content.DialogInterface;

import com.p2hybrion.tv.Shell;

/**
 * Listener de "Atualizar agora": começa a baixar a atualização numa thread de fundo.
 */
public final class UpdateDownloadListener implements DialogInterface.OnClickListener {

    public final Shell shell;
    public final String url;

    public UpdateDownloadListener(Shell shell, String url) {
        this.shell = shell;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        shell.showToast("Baixando atualização…");
        // ShellWorker kind 0 runs on its own thread so the dialog click returns at once. The toast
        // shows before any transfer starts.
        new Thread(new ShellWorker(shell, url, 0)).start();
    }

}
