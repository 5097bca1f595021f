// Stand-in for Media3's DefaultTrackSelector; only the members this app's merged code calls.
package h0;

import app.ui.SortComparator;
import com.google.common.collect.Ordering;

public class p_2 {
    public static final Ordering j = Ordering.from(new SortComparator(7)); // FORMAT_VALUE_ORDERING
    public static final Ordering k = Ordering.from(new SortComparator(8)); // NO_ORDER
}
