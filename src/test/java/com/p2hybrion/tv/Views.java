/*
 * Depth-first search over a view tree. all collects every view of a type, the root first and then
 * the children in order; text and has scan that list, so "first" means first in this order.
 */
package com.p2hybrion.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/** Finds views in a tree, as a user finds them on screen. */
final class Views {
    /**
     * Recurses into each ViewGroup child, so a view that is both of the type and a group is added
     * and its children are still searched.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The first TextView (or Button, EditText) whose text starts with prefix; null when none. */
    static TextView text(View root, String prefix) {
        for (TextView t : all(root, TextView.class)) if (t.getText().toString().startsWith(prefix)) return t;
        return null;
    }

    /** Whether some TextView in the tree shows a text containing part. */
    static boolean has(View root, String part) {
        for (TextView t : all(root, TextView.class)) if (t.getText().toString().contains(part)) return true;
        return false;
    }
}
