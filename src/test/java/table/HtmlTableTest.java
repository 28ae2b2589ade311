package table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Print templates: HTML tables laid out as fixed-width GBK text lines. */
@RunWith(RobolectricTestRunner.class)
public class HtmlTableTest {
    private static final String RULER = "<tr><td>==============================</td></tr>";

    /**
     * Fails unless exactly one table is parsed; each chunk is one row, so index 0 is the ruler row
     * and the cell rows follow.
     */
    private static List<String> lines(String html) {
        ArrayList<HtmlTable> tables = HtmlTable.getTableObjectsByString(html, "", false);
        assertEquals(1, tables.size());
        List<String> out = new ArrayList<>();
        for (Object chunk : tables.get(0).getPrint(false, "")) {
            out.add(chunk.toString());
        }
        return out;
    }

    @Test
    public void rulerSetsTheLineWidthAndCellsAlignInTheirColumns() {
        List<String> out = lines("<table width=\"300\">" + RULER
                + "<tr><td width=\"100\">品名</td><td width=\"100\" align=\"right\">¥2.5</td><td width=\"100\" align=\"center\">ab</td></tr>"
                + "<tr><td width=\"300\">-</td></tr></table>");
        // the ruler row prints nothing but its line break; CJK and the full-width ￥ take two columns
        assertEquals("\n", out.get(0));
        // 品名 takes 4 columns plus 6 spaces; ¥ prints as ￥, so ￥2.5 takes 5 columns behind 5
        // spaces; ab is centred with 4 spaces on either side.
        assertEquals("品名      " + "     ￥2.5" + "    ab    " + "\n", out.get(1));
        // The single "-" fills all 30 columns, and the last row ends without a line break.
        assertEquals("------------------------------", out.get(2));
    }

    @Test
    public void longTextWrapsInsideItsColumnAndBoldTakesHalfTheWidth() {
        List<String> out = lines("<table width=\"300\">" + RULER
                + "<tr><td width=\"100\" bold=\"true\">合计</td><td width=\"100\">abcdefghijklmnop</td></tr></table>");
        // Bold 合计 fills only half of its 10 columns, 4 plus a space. The 16 letters break after 9,
        // and the next line pads the bold cell's column with 10 spaces before jklmnop.
        assertEquals("bold合计 " + "abcdefghi\n" + "          " + "jklmnop   ", out.get(1));

        // a last line that repeats the first keeps its text
        out = lines("<table width=\"300\">" + RULER + "<tr><td width=\"100\">abcdefghiabcdefghix</td></tr></table>");
        assertEquals("abcdefghi\n" + "abcdefghix", out.get(1));
    }

    @Test
    public void boldCellHalvedToOneColumnWrapsACharacterALine() {
        List<String> out = lines("<table width=\"300\">" + RULER
                + "<tr><td width=\"20\" bold=\"true\">ab</td><td width=\"20\" bold=\"true\" align=\"right\">合计</td></tr></table>");
        // Width 20 is 2 columns, and bold halves that to 1, so each character takes a line of its
        // own.
        assertEquals("bolda\nb" + "bold合\n  计\n" + "   ", out.get(1));
    }

    @Test
    public void rowspanKeepsItsColumnsInTheNextRow() {
        List<String> out = lines("<table width=\"300\">" + RULER
                + "<tr><td width=\"100\" rowspan=\"2\">A</td><td width=\"100\">B</td></tr>"
                + "<tr><td width=\"100\">C</td></tr></table>");
        // Row two prints the rowspan cell's 10 columns as spaces before C.
        assertEquals("A         B         \n", out.get(1));
        assertEquals("          C         ", out.get(2));
    }

    @Test
    public void eachDoctypePieceIsOneTemplateAndTextWithoutTableNone() {
        String one = "<!DOCTYPE html><table width=\"100\"><tr><td>x</td></tr></table>";
        assertEquals(2, HtmlTable.getTableObjectsByString(one + one, "", false).size());
        assertEquals(0, HtmlTable.getTableObjectsByString("<p>no table</p>", "", false).size());
    }
}
