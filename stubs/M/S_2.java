// Stand-in for Media3's PlaybackException (androidx.media3.common), not served here: what U.C_2 hands its
// listeners when the URL cannot be opened.
package M;

public class S_2 extends Exception {
    /**
     * Takes no error code, unlike Media3's PlaybackException, whose constructor also needs one.
     */
    public S_2(String message, Throwable cause) { super(message, cause); }
}
