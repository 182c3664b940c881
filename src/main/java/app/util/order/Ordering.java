/*
 * Static helpers that forward a comparison of two Comparable values, and a request for the
 * natural-order comparator, to CompareUtilsKt; the class keeps no state.
 */
package app.util.order;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class Ordering extends OrderingBase
{
    public static int compare(Comparable left, Comparable right) {
        return CompareUtilsKt.compareNullable(left, right);
    }

    @NotNull
    public static Comparator naturalOrder() {
        return CompareUtilsKt.naturalOrder();
    }
}
