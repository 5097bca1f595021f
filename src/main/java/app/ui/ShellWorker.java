package app.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.p2hybrion.tv.Shell;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

/**
 * Kind 0 (worker thread): downloads the update APK at url into the app's files and hands it to the
 * package installer; the installer's status comes back to onReceive. Kind 3 (UI thread):
 * pre-warms the player, muted, on the first live channel's url.
 */
public final class ShellWorker extends BroadcastReceiver implements Runnable {
    static final String INSTALL_STATUS = "com.p2hybrion.tv.INSTALL_STATUS";
    public final Shell shell;
    public final String url;
    public final int kind;

    public ShellWorker(Shell shell, String url, int kind) {
        this.shell = shell;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // Never over a channel the user is watching. PlayerEventForwarder stops the warm-up
                // at READY and restores the volume.
                if (shell.playing || shell.exoPlayer == null) return;
                shell.pendingResume = true;
                shell.exoPlayer.V(0f);
                shell.exoPlayer.n(Shell.buildPlayer(url));
                shell.exoPlayer.K();
                return;
            }
            default: {
                File apk = new File(shell.getExternalFilesDir(null), "update.apk");
                try (Response r = ApiClient.client().newCall(ApiClient.newRequest(url).build()).execute()) {
                    if (!r.isSuccessful()) throw new java.io.IOException("HTTP " + r.code());
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        copy(in, out);
                    }
                } catch (Exception e) {
                    apk.delete();
                    shell.mainHandler.post(new ShellTask(shell, 2));
                    return;
                }
                try {
                    PackageInstaller pi = shell.getPackageManager().getPackageInstaller();
                    int id = pi.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
                    try (PackageInstaller.Session session = pi.openSession(id)) {
                        try (InputStream in = new FileInputStream(apk); OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                            copy(in, out);
                            session.fsync(out);
                        }
                        IntentFilter filter = new IntentFilter(INSTALL_STATUS);
                        if (Build.VERSION.SDK_INT >= 33) shell.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                        else shell.registerReceiver(this, filter);
                        Intent status = new Intent(INSTALL_STATUS).setPackage(shell.getPackageName());
                        // Mutable: the installer fills in the status extras.
                        session.commit(PendingIntent.getBroadcast(shell, id, status, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
                    }
                } catch (Exception e) {
                    shell.mainHandler.post(new ShellTask(shell, 4));
                }
            }
        }
    }

    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
    }

    // The installer first asks for the user's confirmation through the intent it sends back.
    @Override
    public void onReceive(Context c, Intent i) {
        int status = i.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) shell.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        shell.unregisterReceiver(this);
        if (status != PackageInstaller.STATUS_SUCCESS) shell.mainHandler.post(new ShellTask(shell, 4));
    }
}
