package app.text;

import java.util.List;

import kotlin.ranges.IntRange;

/**
 * One match of a pattern in an input, with its groups; next() finds the following match.
 */
public interface MatchResultWrapper {
    IntRange getRange();

    String getValue();

    ItemList getGroups();

    /** The text of each group, "" for a group that took no part; index 0 is the whole match. */
    List<String> getGroupValues();

    /** The next match after this one in the same input, or null. */
    MatchResultWrapper next();
}
