/*
 * JSONObject whose put methods swallow any exception instead of throwing, so chained puts go on
 * after a failure. putValue and putInt take the value before the key.
 */
package app.ui;

import org.json.JSONObject;

public final class SafeJsonObject extends JSONObject {
    public final void putValue(Object v, String k) { try { super.put(k, v); } catch (Exception ignore) {} }

    /**
     * Plain constant; nothing in this class reads it.
     */
    public static final int DEFAULT_INT = 0;

    public final void putInt(int v, String k) { try { super.put(k, v); } catch (Exception ignore) {} }

    @Override
    public final JSONObject put(String name, Object value) {
        try { super.put(name, value); } catch (Exception ignore) {}
        return this;
    }
    @Override
    public final JSONObject put(String name, int value) {
        try { super.put(name, value); } catch (Exception ignore) {}
        return this;
    }
}
