/*
 * Presents one regex match and its groups, reading them straight from the Matcher that found it.
 * Groups answers indexed and named group lookups. groupValues is a lazily built list view over the
 * same matcher. next() searches the input again with a fresh Matcher from the same pattern, so
 * this match's matcher is never moved.
 */
package app.text;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;

/**
 * A match read off a Matcher that has just found it (see RegexUtils.findAt / matchEntire).
 */
final class MatchImpl implements MatchResultWrapper {

    /**
     * Named-group lookup goes through the AbstractBase helper, which requires the MatchResult to
     * be a Matcher.
     */
    private static final AbstractBase PLATFORM = new LeafRecord();

    private final Matcher matcher;
    private final CharSequence input;
    private final ItemList groups = new Groups();
    private List<String> groupValues;

    MatchImpl(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    /**
     * Returns the live matcher, not a snapshot, so every read depends on the matcher not being
     * used for another search.
     */
    private MatchResult matchResult() {
        return matcher;
    }

    @Override
    public IntRange getRange() {
        return RegexUtils.rangeOf(matchResult());
    }

    @Override
    public String getValue() {
        return matchResult().group();
    }

    @Override
    public ItemList getGroups() {
        return groups;
    }

    @Override
    public List<String> getGroupValues() {
        if (groupValues == null) {
            groupValues = new BaseRecord() {
                @Override
                public int size() {
                    return groups.size();
                }

                @Override
                public String get(int index) {
                    String value = matchResult().group(index);
                    // A group that took no part reads as "" here, unlike Groups.get, which returns
                    // null for it.
                    return value == null ? "" : value;
                }
            };
        }
        return groupValues;
    }

    @Override
    public MatchResultWrapper next() {
        int end = matchResult().end();
        // After an empty match the search starts one further on, otherwise it would find the same
        // empty match forever: a match at 3..3 continues at 4.
        int nextIndex = end + (end == matchResult().start() ? 1 : 0);
        // For input "ab", an empty match at 2..2 gives nextIndex 3, which is past the end, so
        // there is no further match.
        if (nextIndex > input.length()) {
            return null;
        }
        Matcher nextMatcher = matcher.pattern().matcher(input);
        return RegexUtils.findAt(nextMatcher, nextIndex, input);
    }

    private final class Groups extends AbstractCollection implements ItemList {
        @Override
        public int size() {
            // Counts group 0, the whole match, so a pattern with two groups reports size 3.
            return matchResult().groupCount() + 1;
        }

        @Override
        public Iterator iterator() {
            return new Iterator() {
                private int index;

                @Override
                public boolean hasNext() {
                    return index < size();
                }

                @Override
                public Object next() {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // Iteration yields null for groups that did not take part, in index order.
                    return get(index++);
                }
            };
        }

        @Override
        public ItemElement get(int index) {
            MatchResult result = matchResult();
            // start is -1 for a group that did not take part in this match.
            if (result.start(index) < 0) {
                return null;
            }
            return new ItemElement(result.group(index), RegexUtils.groupRange(result, index));
        }

        @Override
        public ItemElement get(String name) {
            return PLATFORM.getMatchResultNamedGroup(matchResult(), name);
        }
    }
}
