package app.util.order

/**
 * Return zero if two values are both `null` or both `non-null` and equal, a negative value if
 * [a] is `null` or less than [b], or a positive value if [a] is
 * greater than [b] or [b] is `null`.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> compareNullable(a: T?, b: T?): Int {
    // The identity check returns 0 for two nulls or the same instance before any compareTo call.
    return if (a === b) {
        0
    } else if (a == null) {
        -1
    } else if (b == null) {
        // A non-null a sorts after a null b.
        1
    } else {
        (a as Comparable<Any>).compareTo(b)
    }
}

/**
 * Returns the shared natural-order comparator, cast to the requested type.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
