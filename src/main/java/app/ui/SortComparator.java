/*
 * A single Comparator whose kind picks among unrelated orderings. These cover JSON objects by
 * name, single-field and multi-field orderings on other types, and lists compared by their first
 * or largest element. Byte arrays are compared for any kind above 16 or below 0. Passing the wrong
 * type for the chosen kind fails with ClassCastException.
 */
package app.ui;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import org.json.JSONObject;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override 
    public final int compare(Object left, Object right) {
        switch(this.kind) {
            case 0: {
                JSONObject leftObject = (JSONObject)left;
                JSONObject rightObject = (JSONObject)right;
                // Case-insensitive by name; a missing name counts as the empty string, so such
                // items sort first.
                return leftObject.optString("name", "").compareToIgnoreCase(rightObject.optString("name", ""));
            }
            case 1: {
                // Right is compared to left, so larger b values come first.
                return Integer.compare(((I0.d)right).b, ((I0.d)left).b);
            }
            case 2: {
                return Integer.compare(((P0.e_2)left).a.b, ((P0.e_2)right).a.b);
            }
            case 3: {
                return Long.compare(((P0.d)left).b, ((P0.d)right).b);
            }
            case 4: {
                // Larger b first, then ties are broken by c and then d in ascending order.
                int result = Integer.compare(((T0.E_2)right).b, ((T0.E_2)left).b);
                if(result == 0) {
                    result = ((T0.E_2)left).c.compareTo(((T0.E_2)right).c);
                    if(result == 0) {
                        result = ((T0.E_2)left).d.compareTo(((T0.E_2)right).d);
                    }
                }

                return result;
            }
            case 5: {
                // Larger a first, and ties on c and d are also broken in descending order because
                // right is compared to left.
                int result = Integer.compare(((T0.E_2)right).a, ((T0.E_2)left).a);
                if(result == 0) {
                    result = ((T0.E_2)right).c.compareTo(((T0.E_2)left).c);
                    if(result == 0) {
                        result = ((T0.E_2)right).d.compareTo(((T0.E_2)left).d);
                    }
                }

                return result;
            }
            case 6: {
                // Higher bitrate first.
                return ((app.media.TrackFormat)right).bitrate - ((app.media.TrackFormat)left).bitrate;
            }
            case 7: {
                // -1 sorts first; other values ascending
                int result = (((Integer)left)).intValue() == -1 ? (((Integer)right)).intValue() == -1 ? 0 : -1 : (((Integer)right)).intValue() == -1 ? 1 : (((Integer)left)).intValue() - (((Integer)right)).intValue();
                // Traced: (-1, 5) yields -1, (3, -1) yields 1, (3, 5) yields -2, and two -1 values
                // compare equal.
                return result;
            }
            case 8: {
                // Treats all items as equal, so a stable sort such as Collections.sort keeps the
                // input order.
                return 0;
            }
            case 9: {
                return Integer.compare(((h0.g_2)((List)left).get(0)).o, ((h0.g_2)((List)right).get(0)).o);
            }
            case 10: {
                return ((h0.f_2)Collections.max(((List)left))).c(((h0.f_2)Collections.max(((List)right))));
            }
            case 11: {
                // ComparisonChain stops at the first non-zero step. It compares the sign of
                // h0.o_2.c on each list's largest element under kind 13, then the list sizes, then
                // each list's largest element under kind 14.
                return ComparisonChain.start().compare(h0.o_2.c(((h0.o_2)Collections.max(((List)left), new SortComparator(13))), ((h0.o_2)Collections.max(((List)right), new SortComparator(13)))), 0).compare(((List)left).size(), ((List)right).size()).compare(((h0.o_2)Collections.max(((List)left), new SortComparator(14))), ((h0.o_2)Collections.max(((List)right), new SortComparator(14))), new SortComparator(14)).result();
            }
            case 12: {
                return ((h0.l_2)((List)left).get(0)).c(((h0.l_2)((List)right).get(0)));
            }
            case 13: {
                return h0.o_2.c(((h0.o_2)left), ((h0.o_2)right));
            }
            case 14: {
                h0.o_2 leftTrack = (h0.o_2)left;
                h0.o_2 rightTrack = (h0.o_2)right;
                // Both orderings come from the left element's flags only: n and q together select
                // j, otherwise its reverse; o.y selects reversed j for the first s comparison,
                // otherwise k.
                Ordering ordering = leftTrack.n && leftTrack.q ? h0.p_2.j : h0.p_2.j.reverse();
                Ordering firstOrdering = leftTrack.o.y ? h0.p_2.j.reverse() : h0.p_2.k;
                return ComparisonChain.start().compare(leftTrack.s, rightTrack.s, firstOrdering).compare(leftTrack.t, rightTrack.t, ordering).compare(leftTrack.s, rightTrack.s, ordering).result();
            }
            case 15: {
                return ((i0.p_2)left).a - ((i0.p_2)right).a;
            }
            case 16: {
                // Float.compare, so NaN sorts after every other value.
                return Float.compare(((i0.p_2)left).c, ((i0.p_2)right).c);
            }
        }

        byte[] leftBytes = (byte[])left;
        byte[] rightBytes = (byte[])right;
        int index = 0;
        // Shorter arrays come first, e.g. 2 bytes against 3 gives -1. Equal lengths compare byte
        // by byte as signed values, so {1, 2} against {1, 5} gives -3 and -128 sorts before 0.
        if(leftBytes.length != rightBytes.length) {
            return leftBytes.length - rightBytes.length;
        }

        while(index < leftBytes.length) {
            byte leftByte = leftBytes[index];
            byte rightByte = rightBytes[index];
            if(leftByte != rightByte) {
                return leftByte - rightByte;
            }

            ++index;
        }

        return 0;
    }
}
