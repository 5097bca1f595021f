/*
 * Static helpers for subtitle decoding, flag masks, string building, null and argument checks, and
 * name lookups for two integer codes. Each method stands alone, and none of them share state.
 */
package app.ui;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.p2hybrion.tv.Shell;

import java.util.HashMap;

import app.base.ValueConsumer;
import app.subtitle.SeekTime;
import app.subtitle.SubtitleDecoder;
import app.subtitle.SubtitleResult;
import com.google.common.collect.ImmutableList;
import util.Checks;
import util.Log;
import runtime.Intrinsics;

public abstract class ViewUtils {
    public static void decode(SubtitleDecoder decoder, byte[] b, SeekTime options, ValueConsumer output) { decoder.decodeAsync(b, 0, b.length, options, output); }
    /**
     * Only the first len bytes are decoded, with SeekTime.UNSET. The list is built right after
     * decodeAsync returns, so only outputs delivered before that return are kept.
     */
    public static SubtitleResult decodeAll(SubtitleDecoder decoder, byte[] b, int len) { ImmutableList.Builder builder = ImmutableList.builder(); decoder.decodeAsync(b, 0, len, SeekTime.UNSET, builder::add); return new SubtitleResult(builder.build()); }
    /**
     * Bit 128 is always set: combineFlags(1, 2, 4, 8) returns 143.
     */
    public static int combineFlags(int a, int b, int c, int d) { return a | b | c | 128 | d; }
    /**
     * Keeps only the bits in 384, e.g. 511 gives 384 and 64 gives 0; maskFlag40 likewise keeps
     * only 64.
     */
    public static int maskHighBits(int v) { return v & 384; }
    public static int maskFlag40(int v) { return v & 64; }
    /**
     * States 1 to 3 return false, 4 and 5 return true, and any other value throws
     * NullPointerException through throw null.
     */
    public static boolean isIdleState(int state) { switch (state) { case 1: case 2: case 3: return false; case 4: return true; case 5: return true; default: throw null; } }
    public static LinearLayout createLinearLayout(Shell ctx, int orientation) { LinearLayout l = new LinearLayout(ctx); l.setOrientation(orientation); return l; }
    /**
     * The string comes first: concatIntString(5, "id=") returns "id=5". concatLongString works the
     * same way.
     */
    public static String concatIntString(int a, String b) { return new StringBuilder(b).append(a).toString(); }
    public static String concatLongString(long a, String b) { return new StringBuilder(b).append(a).toString(); }
    public static String appendViewPosition(RecyclerView v, StringBuilder sb) { sb.append(v.exceptionLabel()); return sb.toString(); }
    public static String concatStrings(String a, String b) { return new StringBuilder(a).append(b).toString(); }
    public static String appendTwoStrings(StringBuilder sb, String s1, String s2) { sb.append(s1); sb.append(s2); return sb.toString(); }
    /**
     * Returns the builder rather than a String so callers can keep appending, e.g. ("a[", 1, "][",
     * 2, "]") holds a[1][2].
     */
    public static StringBuilder buildKeyedString(String a, int num1, String b, int num2, String c) { return new StringBuilder(a).append(num1).append(b).append(num2).append(c); }
    /**
     * Treats 0 as null and passes the NullPointerException through Intrinsics.sanitize before
     * throwing it.
     */
    public static void checkNotNullInt(int v) { if (v == 0) { NullPointerException npe = new NullPointerException(); Intrinsics.sanitize(npe, Intrinsics.class.getName()); throw npe; } }
    public static void checkPositiveValues(int a, int b, int c, int d, int e) { Checks.requirePositive(a); Checks.requirePositive(b); Checks.requirePositive(c); Checks.requirePositive(d); Checks.requirePositive(e); }
    /**
     * For 0, walks the stack past the first run of Intrinsics frames and names the next frame's
     * class and method, with name, in the message.
     */
    public static void checkNotNullParam(int v, String name) { if (v == 0) { StackTraceElement[] stElements = Thread.currentThread().getStackTrace(); String className = Intrinsics.class.getName(); int i = 0; while (!stElements[i].getClassName().equals(className)) i++; while (stElements[i].getClassName().equals(className)) i++; StackTraceElement caller = stElements[i]; String msg = "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + name; NullPointerException npe = new NullPointerException(msg); Intrinsics.sanitize(npe, Intrinsics.class.getName()); throw npe; } }
    public static void logIntMessage(int value, String msg, String tag) { Log.log(tag, new StringBuilder(msg).append(value).toString()); }
    public static void putTwoEntries(int intVal, HashMap map, String key1, int intVal2, String key2) { map.put(key1, intVal); map.put(key2, intVal2); }
    /**
     * level becomes the first argument to Log.log, and the message is msg followed by tag.
     */
    public static void logConcatMessage(String msg, String tag, String level) { Log.log(level, new StringBuilder(msg).append(tag).toString()); }
    /**
     * Any non-null argument throws ClassCastException; only null passes.
     */
    public static void checkNoObject(Object o) { if (o != null) throw new ClassCastException(); }
    /**
     * Codes start at 1. Unknown codes, including 0, return the text "null" rather than a null
     * reference, and loadStateName follows the same rule.
     */
    public static String cacheStrategyName(int strategy) { switch (strategy) { case 1: return "LOCAL"; case 2: return "REMOTE"; case 3: return "DATA_DISK_CACHE"; case 4: return "RESOURCE_DISK_CACHE"; case 5: return "MEMORY_CACHE"; default: return "null"; } }
    public static String loadStateName(int state) { switch (state) { case 1: return "INITIALIZE"; case 2: return "RESOURCE_CACHE"; case 3: return "DATA_CACHE"; case 4: return "SOURCE"; case 5: return "ENCODE"; case 6: return "FINISHED"; default: return "null"; } }
}
