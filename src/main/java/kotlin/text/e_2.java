/*
 * Regex helpers: a and c wrap a Matcher as d_2 only when the whole input matches and return null
 * otherwise, and b and d turn a group's start and end into an index range.
 */
package kotlin.text;

import app.ranges.RangeUtils;

import java.util.regex.Matcher;

import kotlin.ranges.IntRange;

public final class e_2 {
    public static final MatchResult a(Matcher m, CharSequence input) {
        return c(m, input);
    }

    public static final IntRange b(java.util.regex.MatchResult result, int group) {
        return d(result, group);
    }

    private static final MatchResult c(Matcher m, CharSequence input) {
        if (m.matches()) {
            return new d_2(m, input);
        }
        return null;
    }

    private static final IntRange d(java.util.regex.MatchResult result, int group) {
        // The end index is exclusive, for example a group at 3 to 7 gives the range 3 until 7.
        return RangeUtils.until(result.start(group), result.end(group));
    }
}
