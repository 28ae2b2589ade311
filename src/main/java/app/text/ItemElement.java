package app.text;

import kotlin.ranges.IntRange;

/**
 * One captured group of a match: the text it captured and where it lies in the input.
 */
public final class ItemElement {
    private final String value;
    private final IntRange range;

    public ItemElement(String value, IntRange range) {
        this.value = value;
        this.range = range;
    }

    public String getValue() {
        return value;
    }

    public IntRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        return "ItemElement(value=" + value + ", range=" + range + ")";
    }
}
