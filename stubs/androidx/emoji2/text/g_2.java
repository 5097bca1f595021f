// Stand-in for emoji2's EmojiCompat.InitCallback; only the members this app's merged code calls.
package androidx.emoji2.text;

public class g_2 {
    public void a() {} // onInitialized
}
