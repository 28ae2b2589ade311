/*
 * Static helpers that turn Matcher outcomes into nullable MatchImpl wrappers, convert match bounds
 * into half-open Kotlin IntRanges, and OR together MaskValue values.
 */
package app.text;

import java.util.Iterator;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Helpers that wrap java.util.regex results.
 */
public abstract class RegexUtils {

    // Matcher.find(startIndex) → nullable wrapper
    static final MatchResultWrapper findAt(Matcher $this$findAtWrapper, int startIndex, CharSequence input) {
        // find(startIndex) resets the matcher before searching and throws for a start outside the
        // input.
        return (!$this$findAtWrapper.find(startIndex)) ? null : new MatchImpl($this$findAtWrapper, input);
    }

    // Matcher.matches() → nullable wrapper
    static final MatchResultWrapper matchEntire(Matcher $this$matchEntireWrapper, CharSequence input) {
        return (!$this$matchEntireWrapper.matches()) ? null : new MatchImpl($this$matchEntireWrapper, input);
    }

    static final IntRange rangeOf(MatchResult $this$rangeOf) {
        // until excludes the end, so a match from 2 to 5 gives 2..4, and an empty match gives an
        // empty range.
        return RangesKt.until($this$rangeOf.start(), $this$rangeOf.end());
    }

    static final IntRange groupRange(MatchResult $this$groupRange, int groupIndex) {
        // A group that took no part in the match reports -1 for both bounds, giving an empty
        // range.
        return RangesKt.until($this$groupRange.start(groupIndex), $this$groupRange.end(groupIndex));
    }

    // ORs the values of all items together
    static final int combineMasks(Iterable $this$combineMasks) {
        // Values 1, 4 and 4 give 5; an empty iterable gives 0, and a non-MaskValue element throws
        // ClassCastException.
        int result = 0;
        Iterator iterator = $this$combineMasks.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            MaskValue it = (MaskValue) next;
            result |= it.getValue();
        }
        return result;
    }
}
