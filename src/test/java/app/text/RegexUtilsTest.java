/*
 * Tests RegexUtils against one date pattern. findAt searches from a start index and wraps the
 * match with its value, inclusive range and groups, and next() walks on to later matches.
 * matchEntire needs the whole input to match, and combineMasks ORs a list of masks.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class RegexUtilsTest {

    /**
     * Group 1 is named "year", and group 3 is optional, so the tests can see how an unmatched
     * group is reported.
     */
    private static final Pattern DATE = Pattern.compile("(?<year>\\d{4})-(\\d{2})(x)?");

    @Test
    public void findAtFindsEachMatchWithItsGroups() {
        String input = "on 2024-05 and 2025-11.";
        MatchResultWrapper first = RegexUtils.findAt(DATE.matcher(input), 0, input);
        assertEquals("2024-05", first.getValue());
        // In "on 2024-05 and 2025-11." the match starts at index 3 and ends with its last
        // character at 9, so the range end is inclusive.
        assertEquals(3, first.getRange().getFirst());
        assertEquals(9, first.getRange().getLast());
        assertEquals("2024", first.getGroups().get("year").getValue());
        assertEquals(8, first.getGroups().get(2).getRange().getFirst());
        // An unmatched group is null among the groups but an empty string in getGroupValues.
        assertNull(first.getGroups().get(3));
        assertEquals(Arrays.asList("2024-05", "2024", "05", ""), first.getGroupValues());

        MatchResultWrapper second = first.next();
        assertEquals("2025-11", second.getValue());
        assertNull(second.next());
        // From index 16 only "025-11." is left, which has no four digits before a dash.
        assertNull(RegexUtils.findAt(DATE.matcher(input), 16, input));
    }

    @Test
    public void matchEntireNeedsTheWholeInput() {
        assertNull(RegexUtils.matchEntire(DATE.matcher("2024-05!"), "2024-05!"));
        List<String> values = RegexUtils.matchEntire(DATE.matcher("2024-05x"), "2024-05x").getGroupValues();
        assertEquals("x", values.get(3));
    }

    @Test
    public void combineMasksOrsTheValues() {
        MaskValue a = mask(0x02);
        MaskValue b = mask(0x40);
        assertEquals(0x42, RegexUtils.combineMasks(Arrays.asList(a, b)));
        // An empty list gives 0.
        assertEquals(0, RegexUtils.combineMasks(Arrays.asList()));
    }

    private static MaskValue mask(final int value) {
        // Mask and value are the same number here, so the expected OR holds whichever of the two
        // combineMasks reads.
        return new MaskValue() {
            @Override
            public int getMask() {
                return value;
            }

            @Override
            public int getValue() {
                return value;
            }
        };
    }
}
