/*
 * Runnable with two jobs chosen by the constructor: mode 0 asks the server whether a newer native
 * build exists for a Shell, and mode 1 pushes a boolean into a player reached through an
 * audio.PlayerTask. Mode 0 makes a blocking network call and then posts its UI work to the Shell's
 * main handler, so it must run off the main thread.
 */
package app.ui;

import android.os.Handler;

import com.p2hybrion.tv.Shell;

import org.json.JSONObject;

public final class ShellTask2 implements Runnable {
    public final Object target;
    public final boolean notify;
    public final int mode;

    public ShellTask2(Shell shell) {
        mode = 0;
        target = shell;
        notify = false;
    }

    @Override
    public void run() {
        // In mode 0 the flag decides whether "no update" and failure notices are posted; in mode 1
        // it is the value to apply.
        boolean flag = notify;
        switch (this.mode) {
            case 0:
                // Consulta /api/nativeversion e oferece o APK se a versão do servidor for maior.
                Shell shellVar = (Shell) target;

                Handler mainHandler = shellVar.mainHandler;
                try {
                    JSONObject remoteNativeInfo = ApiClient.getObject("/api/nativeversion");
                    int serverNativeCode = remoteNativeInfo.optInt("versionCode", 0);
                    int localNativeCode = 0;
                    try {
                        // If the package lookup fails, the local code stays 0, so any positive
                        // server versionCode counts as newer.
                        localNativeCode = shellVar.getPackageManager().getPackageInfo(shellVar.getPackageName(), 0).versionCode;
                    } catch (Exception ignored) {
                    }

                    boolean enabled = remoteNativeInfo.optBoolean("enabled", true);
                    // Offers only when enabled and strictly newer, e.g. server 86 against local
                    // 85; equal codes count as up to date.
                    if (!enabled || serverNativeCode <= localNativeCode) {
                        if (flag) mainHandler.post(new ShellTask(shellVar, 12));
                        return;
                    }
                    // The URL field is appended to baseUrl, so it must be a path such as the
                    // default "/dl/native.apk".
                    String fullApkUrl = ApiClient.baseUrl + remoteNativeInfo.optString("url", "/dl/native.apk");
                    String versionName = remoteNativeInfo.optString("versionName", "");
                    String notes = remoteNativeInfo.optString("notes", "");
                    mainHandler.post(new BackgroundTask2(shellVar, versionName, notes, fullApkUrl, 7));
                } catch (Exception e) {
                    // Any failure, including a network error or an unparseable reply, ends up
                    // here.
                    if (flag) mainHandler.post(new ShellTask(shellVar, 13));
                }
                return;
            default:
                audio.PlayerTask owner = (audio.PlayerTask) target;

                U.C_2 impl = owner.focusTarget.player;
                // The value is stored and the event sent only when the value changes, so repeating
                // the same value does nothing.
                if (impl.j0 != flag) {
                    impl.j0 = flag;
                    impl.u.e(23, new U.t(1, flag));
                }
                return;
        }
    }

    public ShellTask2(audio.PlayerTask owner, boolean notify) {
        mode = 1;
        target = owner;
        this.notify = notify;
    }
}
