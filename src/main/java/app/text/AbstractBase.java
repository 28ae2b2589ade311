package app.text;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Lookups a MatchResult alone does not offer: a group by its name.
 */
public abstract class AbstractBase {

    /** The named group of the match, or null when it took no part; throws for an unknown name. */
    public ItemElement getMatchResultNamedGroup(MatchResult matchResult, String name) {
        if (!(matchResult instanceof Matcher)) {
            throw new UnsupportedOperationException("Retrieving groups by name is not supported on this platform.");
        }
        Matcher matcher = (Matcher) matchResult;
        int start = matcher.start(name);
        if (start < 0) {
            return null;
        }
        return new ItemElement(matcher.group(name), kotlin.ranges.RangesKt.until(start, matcher.end(name)));
    }
}
