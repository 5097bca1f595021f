// Stands in for Media3's androidx.media3.common.util.Log (Media3 is not served here): warnings go to android.util.Log.
package util;

public final class Log {
    /**
     * Empty: Media3's Log writes to android.util.Log.
     */
    public static void log(String tag, String msg) {}
}
