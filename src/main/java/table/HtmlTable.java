/*
 * Converts HTML tables into rows of fixed-width text for printing. The Document overload walks
 * every tr and td into TableRow and TableCell objects and turns colspan and rowspan into column
 * positions. getPrint then lays each row out as text, padding or wrapping every cell to a
 * character width measured in GBK bytes. Widths come from the table's width attribute divided by a
 * per-line character count, which comes from the font size or from an '=' rule cell in the first
 * row. Parsing decodes or downloads images into a static cache, and getPrint places the cached
 * bitmaps between text builders in its output, so printing should come after parsing and any
 * downloads it started.
 */
package table;

import app.util.AppUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.wellavan.dhcloud.app.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import parser.HtmlParser;

public class HtmlTable {
    /**
     * TableRow objects in document order. getTrs hands out this same list, so changes made through
     * it show up in later getPrint calls.
     */
    ArrayList rows = new ArrayList();
    /**
     * Bitmaps keyed by the full img src string, shared by all tables. It is filled by the parse
     * thread for data URIs and by download threads for http sources, and entries are never
     * removed.
     */
    public static HashMap imageCache = new HashMap();

    /**
     * Parses the whole string as one document. Any parse or build failure prints the stack trace
     * and returns null rather than throwing.
     */
    public static HtmlTable getTableObjectByString(String strHtml, String fontSize, boolean isSmall) {
        try {
            Document doc = HtmlParser.parse(strHtml, "utf-8");
            return getTableObjectByString(doc, fontSize, isSmall);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the input into one HTML document per DOCTYPE and parses each separately. Text before
     * the first DOCTYPE is dropped, and documents that yield no table are left out. Empty input
     * gives an empty list.
     */
    public static java.util.ArrayList<HtmlTable> getTableObjectsByString(String strHtml, String fontSize, boolean isSmall) {
        java.util.ArrayList<HtmlTable> result = new java.util.ArrayList<>();
        if (TextUtils.isEmpty(strHtml)) {
            return result;
        }
        // Case-insensitive, and any whitespace may separate DOCTYPE from html; each match start
        // marks where a document begins.
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(?i)<!DOCTYPE\\s+html>").matcher(strHtml);
        java.util.ArrayList<Integer> starts = new java.util.ArrayList<>();
        while (matcher.find()) {
            starts.add(matcher.start());
        }
        if (starts.isEmpty()) {
            HtmlTable one = getTableObjectByString(strHtml, fontSize, isSmall);
            if (one != null) {
                result.add(one);
            }
            return result;
        }
        for (int i = 0; i < starts.size(); i++) {
            int start = starts.get(i);
            // A segment runs up to the next DOCTYPE, or to the end of the input for the last one.
            int end = i + 1 < starts.size() ? starts.get(i + 1) : strHtml.length();
            if (end <= start) {
                continue;
            }
            String sub = strHtml.substring(start, end).trim();
            if (sub.length() == 0) {
                continue;
            }
            HtmlTable item = getTableObjectByString(sub, fontSize, isSmall);
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    public void addTr(TableRow tr) {
        this.rows.add(tr);
    }

    /**
     * Returns a mix of SpannableStringBuilder text chunks and Bitmap objects in print order. Each
     * row becomes its own text entry, and an image cell splits the row's text around its bitmap.
     * If an exception occurs, the entries collected so far are returned and the unfinished builder
     * is lost.
     */
    public LinkedList<Object> getPrint(boolean isSingle, String strFormat) {
        LinkedList list = new LinkedList();
        SpannableStringBuilder build = new SpannableStringBuilder();
        try {
            for (int j = 0; j < this.rows.size(); j++) {
                TableRow tr = (TableRow) this.rows.get(j);
                // Table width units per printed character. For example, tableWidth 576 with
                // charSize 48 gives 12 units per character.
                double Column = (double) tr.tableWidth / tr.charSize;
                // In this combination, every row and every wrapped continuation line starts with
                // one extra space.
                if ((!isSingle) && "110".equals(strFormat)) {
                    build.append(" ");
                }
                for (int i = 0; i < tr.cells.size(); i++) {
                    TableCell td = (TableCell) tr.cells.get(i);
                    double dWidth = getCellWidth(tr, td);
                    int width = calcCharSpan(Column, dWidth);
                    if (td.bold) {
                        // Bold cells get half the character width. The literal text "bold" is
                        // written into the stream ahead of the cell text.
                        width = width / 2;
                        // image cells get no bold marker
                        if (TextUtils.isEmpty(td.getImageUrl())) {
                            build.append("bold");
                        }
                    }
                    if (!TextUtils.isEmpty(td.getImageUrl())) {
                        // Pending text is flushed first so the bitmap lands after it in the output
                        // list.
                        if (build.length() > 0) {
                            list.add(build);
                            build = new SpannableStringBuilder();
                        }
                        // An http image whose download has not finished yet is not in the cache,
                        // so the cell prints nothing at all.
                        if (imageCache.containsKey(td.getImageUrl())) {
                            list.add(imageCache.get(td.getImageUrl()));
                        }
                    } else if (("" + td.getAlign()).equals("right")) {
                        // Right alignment: text longer than the cell is wrapped into full lines,
                        // and the last part is padded on its left.
                        int strByteArrayOutputStream = 0;

                        strByteArrayOutputStream = td.getText().getBytes("GBK").length;
                        String text = td.getText();
                        StringBuilder quedou = new StringBuilder();
                        // wrap the text into lines that fit the cell width in GBK bytes
                        while (strByteArrayOutputStream > width) {
                            // Start at width/2 characters (at least one, so a 1-wide cell still
                            // moves on), which never exceeds width bytes because each character
                            // is at most two bytes. Then grow by half the remaining
                            // room until less than 2 bytes are left. For width 10 and ASCII text,
                            // end goes 5, 7, 8, 9.
                            int end = Math.max(1, (int) Math.floor(width / 2d));

                            String left = text.substring(0, end);

                            // GBK counts ASCII as one byte and Chinese characters as two. For
                            // all-Chinese text with width 10, end starts at 5, giving 10 bytes,
                            // and the loop stops at once.
                            while ((width - left.getBytes("GBK").length) >= 2) {
                                end += (int) Math.floor(((width - left.getBytes("GBK").length) / 2d));
                                left = text.substring(0, end);
                            }
                            end = left.length();

                            build.append(left);
                            build.append("\n");
                            if ((!isSingle) && "110".equals(strFormat)) {
                                build.append(" ");
                            }
                            // Each continuation line is indented by the widths of the cells to the
                            // left, so wrapped text stays under its own column.
                            for (int k = 0; k < i; k++) {
                                TableCell ltd = (TableCell) tr.cells.get(k);
                                double ldWidth = getCellWidth(tr, ltd);
                                int lwidth = calcCharSpan(Column, ldWidth);
                                for (int h = 0; h < lwidth; h++) {
                                    build.append(" ");
                                }
                            }
                            // quedou holds every character already printed, so the substring taken
                            // after the loop is exactly the text still to print.
                            quedou.append(left);

                            text = text.substring(end);
                            strByteArrayOutputStream = text.getBytes("GBK").length;
                        }

                        // The remaining text has at most width bytes, so the padding is never
                        // negative after wrapping.
                        for (int k = 0; k < width - strByteArrayOutputStream; k++) {
                            build.append(" ");
                        }
                        text = td.getText().substring(quedou.length());

                        build.append(text);

                    } else if (("" + td.getAlign()).equals("center")) {
                        // Center alignment wraps the text the same way, then splits the leftover
                        // space around the last part.
                        StringBuilder quedou = new StringBuilder();
                        int strByteArrayOutputStream = td.getText().getBytes("GBK").length;

                        String text = td.getText();
                        while (strByteArrayOutputStream > width) {
                            int end = Math.max(1, (int) Math.floor(width / 2d));

                            String left = text.substring(0, end);

                            while ((width - left.getBytes("GBK").length) >= 2) {
                                end += (int) Math.floor(((width - left.getBytes("GBK").length) / 2d));
                                left = text.substring(0, end);

                            }
                            end = left.length();
                            build.append(left);
                            build.append("\n");
                            if ((!isSingle) && "110".equals(strFormat)) {
                                build.append(" ");
                            }
                            for (int k = 0; k < i; k++) {
                                TableCell ltd = (TableCell) tr.cells.get(k);
                                double ldWidth = getCellWidth(tr, ltd);
                                int lwidth = calcCharSpan(Column, ldWidth);
                                for (int h = 0; h < lwidth; h++) {
                                    build.append(" ");
                                }
                            }
                            quedou.append(left);

                            text = text.substring(end);
                            strByteArrayOutputStream = text.getBytes("GBK").length;
                        }

                        int half = width - strByteArrayOutputStream;
                        // The odd space goes to the right side. A 10-wide cell holding 5 bytes
                        // gets 2 spaces before the text and 3 after.
                        int half1 = (int) Math.floor((half / 2d));
                        int half2 = half - half1;

                        for (int k = 0; k < half1; k++) {
                            build.append(" ");
                        }

                        text = td.getText().substring(quedou.length());

                        build.append(text);
                        for (int k = 0; k < half2; k++) {
                            build.append(" ");
                        }
                    } else {

                        // a cell made only of '=' or '-' is drawn as a full-width line
                        boolean c = td.getText().toCharArray().length > 0;
                        // Only a non-empty text counts as a rule line. It is filled with its first
                        // character, so "=-" prints all '='.
                        char[] charArray = td.getText().toCharArray();
                        for (char car : charArray) {
                            if (!"=-".contains(String.valueOf(car))) {
                                c = false;
                                break;
                            }
                        }
                        if (c) {
                            for (int k = 0; k < width; k++) {
                                build.append(td.getText().charAt(0));
                            }
                        } else {
                            // Left or unknown alignment: wrap the same way, then pad after the
                            // last part.
                            StringBuilder quedou = new StringBuilder();
                            int strByteArrayOutputStream = td.getText().getBytes("GBK").length;

                            String text = td.getText();
                            while (strByteArrayOutputStream > width) {
                                int end = Math.max(1, (int) Math.floor(width / 2d));

                                String left = text.substring(0, end);

                                while ((width - left.getBytes("GBK").length) >= 2) {
                                    end += (int) Math.floor(((width - left.getBytes("GBK").length) / 2d));
                                    left = text.substring(0, end);

                                }
                                end = left.length();
                                build.append(left);
                                build.append("\n");
                                if ((!isSingle) && "110".equals(strFormat)) {
                                    build.append(" ");
                                }
                                for (int k = 0; k < i; k++) {
                                    TableCell ltd = (TableCell) tr.cells.get(k);
                                    double ldWidth = getCellWidth(tr, ltd);
                                    int lwidth = calcCharSpan(Column, ldWidth);
                                    for (int h = 0; h < lwidth; h++) {
                                        build.append(" ");
                                    }
                                }
                                quedou.append(left);

                                text = text.substring(end);
                                strByteArrayOutputStream = text.getBytes("GBK").length;
                            }
                            text = td.getText().substring(quedou.length());

                            build.append(text);
                            strByteArrayOutputStream = text.getBytes("GBK").length;

                            for (int k = 0; k < width - strByteArrayOutputStream; k++) {
                                build.append(" ");
                            }
                        }
                    }


                }
                // Rows are joined by newlines, and the last row has no trailing newline.
                if (j != this.rows.size() - 1) {
                    build.append("\n");
                }
                // Flushing after each row makes every row a separate list entry; an empty builder
                // is never added.
                if (build.length() > 0) {
                    list.add(build);
                    build = new SpannableStringBuilder();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Width in table units, checked in this order: the cell's own width, then its share of the
     * table by colspan, then the whole table. For example, tableWidth 600 with colspan 1 of
     * columnCount 3 gives 200.
     */
    private double getCellWidth(TableRow tr, TableCell td) {
        double dWidth = (double) tr.tableWidth;
        if (td.getWidth() > 0) {
            dWidth = (double) td.getWidth();
        } else
            if (td.getColspan() > 0) {
                dWidth = (double) tr.tableWidth * ((double) td.getColspan() / (double) tr.columnCount);
            }
        return dWidth;
    }

    /**
     * Turns a width in table units into a count of characters (GBK bytes), using the units per
     * character passed in.
     */
    private int calcCharSpan(double charWidth, double tdWidth) {
        double dWidth = tdWidth / charWidth;
        int width = (int) Math.floor(dWidth);

        double dPiont = dWidth - (int) Math.floor(dWidth);
        // Rounds up only when the fraction is strictly above one half. With 12 units per
        // character, 200 gives 16.67 and rounds to 17, while 198 gives exactly 16.5 and stays 16.
        if (dPiont > 0.5) {
            width += 1;
        }

        // Every cell gets at least two columns, so even the narrowest cell can hold one
        // double-byte character.
        return Math.max(2, width);
    }

    public ArrayList<TableRow> getTrs() {
        return this.rows;
    }

    /**
     * Builds the table model from every tr in the document. A missing table returns null, and any
     * exception (for example a non-numeric width, colspan or rowspan) prints a message and returns
     * null.
     */
    public static HtmlTable getTableObjectByString(Document doc, String fontSize, boolean isSmall) {
        HtmlTable rt = new HtmlTable();
        try {
            Elements tables = doc.getElementsByTag("table");
            if (tables == null || tables.size() == 0) {
                return null;
            }
            // jsoup gives an empty string for a missing attribute, so the table width then stays
            // 0.
            String width1 = tables.first().attributes().get("width");
            int width = 0;
            if ((width1 != null) && width1.length() > 0) {

                width = Integer.parseInt(width1);
            }
            // Searches the whole document, so rows of nested tables are also handled as rows of
            // their own.
            Elements trs = doc.getElementsByTag("tr");
            boolean isFirst = true;
            int charSize = 0;
            // Maps a later row index to a map from column index to the placeholder cell that a
            // rowspan from above puts there.
            HashMap tarsRowSpanMaps = new HashMap();
            for (int i = 0; i < trs.size(); i++) {
                Element tr = trs.get(i);
                TableRow row = new TableRow();
                // For example, font size 80 with isSmall gives (int)(80/4.3)*2 = 36 characters,
                // and otherwise (int)(80/3.3)*2 = 48. Without a font size the row keeps TableRow's
                // default.
                if (!TextUtils.isEmpty(fontSize)) {
                    int size = AppUtils.parseToInt(fontSize, 80);
                    if (isSmall) {
                        if (size >= 75) {
                            row.charSize = (int) (size / 4.3) * 2;
                        } else {
                            row.charSize = (int) (size / 3.3) * 2;
                        }
                    } else {
                        row.charSize = (int) (size / 3.3) * 2;
                    }
                    row.fontSize = fontSize;
                }
                row.tableWidth = width;
                // A count taken from an '=' rule row overrides the font-based value for every row
                // parsed after it.
                if (charSize > 0) {
                    row.charSize = charSize;
                }
                Elements tds = tr.getElementsByTag("td");
                int colnum = 0;
                HashMap colSpanTds = (HashMap) tarsRowSpanMaps.get(i);
                boolean filter = false;
                for (int k = 0; k < tds.size(); k++) {
                    // Placeholders from rowspans above that begin at the current column go in
                    // before the next real cell, and the column index moves past each one's span.
                    while (colSpanTds != null && colSpanTds.containsKey(colnum)) {
                        TableCell ltd = (TableCell) colSpanTds.get(colnum);
                        row.addTd(ltd);
                        int curColumn = ltd.getColspan() > 0 ? ltd.getColspan() : 1;
                        colnum += curColumn;
                        row.columnCount += curColumn;
                    }

                    Element td = tds.get(k);
                    Elements tables1 = td.getElementsByTag("table");
                    // A cell holding a nested table drops this whole row. isFirst stays set, so
                    // the next row that is kept is still treated as the first.
                    if (tables1.size() > 0) {
                        filter = true;
                        break;
                    }
                    // Cells with no width attribute and no text take up columns but produce no
                    // cell. columnCount grows only when colspan is given explicitly.
                    if (TextUtils.isEmpty(td.attributes().get("width")) && !td.hasText()) {
                        String width2 = td.attributes().get("colspan");
                        int colSpan = 1;
                        if ((width2 != null) && width2.length() > 0) {
                            colSpan = Integer.parseInt(width2);
                            row.columnCount += colSpan;
                        }
                        colnum += colSpan;
                        continue;
                    }
                    TableCell ttd = new TableCell();

                    String width2 = td.attributes().get("width");
                    String tdcolspan = td.attributes().get("colspan");
                    String rowspan = td.attributes().get("rowspan");
                    // Either spelling of the attribute turns bold on.
                    ttd.bold = "true".equals(td.attributes().get("blod")) || "true".equals(td.attributes().get("bold"));

                    if ((width2 != null) && width2.length() > 0) {
                        ttd.setWidth(Integer.parseInt(width2));
                    } else {
                        // Cells without their own width take the full table width, so getCellWidth
                        // uses that width before it looks at colspan.
                        ttd.setWidth(width);
                    }
                    if ((tdcolspan != null) && tdcolspan.length() > 0) {
                        ttd.setColspan(Integer.parseInt(tdcolspan));
                        // columnCount adds only explicit colspans and placeholder spans, so cells
                        // without colspan do not count toward the colspan share.
                        row.columnCount += ttd.getColspan();
                    }
                    if ((rowspan != null) && rowspan.length() > 0) {
                        ttd.setRowspan(Integer.parseInt(rowspan));
                        int currowspan = Integer.parseInt(rowspan);
                        // An empty placeholder with the same colspan and width is stored for each
                        // of the following rowspan-1 rows, under every column it covers. The same
                        // placeholder object is reused for all of those rows.
                        if (currowspan > 1) {
                            int tarsRowSpanCols = ttd.getColspan() > 0 ? ttd.getColspan() : 1;
                            TableCell ttdRowSpan = new TableCell();
                            ttdRowSpan.setColspan(tarsRowSpanCols);
                            ttdRowSpan.setRowspan(0);
                            ttdRowSpan.setWidth(ttd.getWidth());
                            for (int waitSpan = 1; waitSpan < currowspan; waitSpan++) {
                                //加入到下一行
                                if (!tarsRowSpanMaps.containsKey(i + waitSpan)) {
                                    tarsRowSpanMaps.put(i + waitSpan, new HashMap());
                                }
                                HashMap tarsRowSpans = (HashMap) tarsRowSpanMaps.get(i + waitSpan);
                                for (int l = 0; l < tarsRowSpanCols; l++) {
                                    // Every covered column is stored as a key, but a later row
                                    // adds the placeholder only once, because its column index
                                    // then jumps past the whole span.
                                    tarsRowSpans.put(colnum + l, ttdRowSpan);
                                }
                            }
                        }
                    }
                    String text = td.text();
                    if (isFirst) {
                        // in the first row, a cell made only of '=' gives the characters per line and is not kept
                        if (!TextUtils.isEmpty(ttd.getText())) {
                            boolean c = true;
                            for (char car : ttd.getText().toCharArray()) {
                                if (!String.valueOf(car).equals("=")) {
                                    c = false;
                                    break;
                                }
                            }
                            if (c) {
                                if (ttd.getText().length() > 0) {
                                    charSize = ttd.getText().length();
                                }
                                // The row itself is still added without this cell. Its own
                                // charSize was set earlier, so only later rows use the new count.
                                continue;
                            }
                        } else if (!TextUtils.isEmpty(text)) {
                            if (text != null) {
                                boolean c = true;
                                for (char car : text.toCharArray()) {
                                    if (!String.valueOf(car).equals("=")) {
                                        c = false;
                                        break;
                                    }
                                }
                                if (c) {
                                    if (text.length() > 0) {
                                        charSize = text.length();
                                    }
                                    continue;
                                }
                            }
                        }
                    }

                    String align = td.attributes().get("align");

                    if (text != null) {
                        // The half-width yen sign is swapped for its full-width form before
                        // measuring and printing.
                        text = text.replaceAll("¥", "￥");
                        ttd.setText(text);
                    }
                    // A missing align attribute yields an empty string, which getPrint prints with
                    // the left-aligned branch.
                    if ((align != null)) {
                        ttd.setAlign(align);
                    }
                    Elements img = td.getElementsByTag("img");
                    for (Element element : img) {

                        String src = element.attributes().get("src");
                        // Base64 data URIs are decoded right away, and the bitmap is cached under
                        // the full src when decoding succeeds. If a cell has several img tags, the
                        // last one sets its image.
                        if (src != null && src.indexOf("data:") != -1 && src.indexOf(";base64,") != -1) {
                            ttd.setImageUrl(src);
                            byte[] data = Base64.decode(ttd.getImageUrl().substring(ttd.getImageUrl().indexOf(";base64,") + ";base64,".length()), Base64.DEFAULT);
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (bitmap != null) {
                                imageCache.put(src, bitmap);
                            }
                        } else if (src != null && src.startsWith("http")) {
                            ttd.setImageUrl(src);
                            // The download runs on its own thread and blocks only that thread. The
                            // cache entry exists only after it finishes, so a getPrint call made
                            // before then leaves the image out.
                            new Thread(() -> {
                                try {
                                    Bitmap bitmap = Glide.with(BaseApplication.getAppContext()).asBitmap().load(src).submit().get();
                                    if (bitmap != null) {
                                        imageCache.put(src, bitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).start();

                        }
                    }
                    row.addTd(ttd);
                    // Real cells move the column index by their colspan, or by 1 when there is
                    // none.
                    colnum += ttd.getColspan() > 0 ? ttd.getColspan() : 1;
                }
                // Placeholders placed after the last real cell are added at the end of the row.
                while (colSpanTds != null && colSpanTds.containsKey(colnum)) {
                    TableCell ltd = (TableCell) colSpanTds.get(colnum);
                    row.addTd(ltd);
                    int curColumn = ltd.getColspan() > 0 ? ltd.getColspan() : 1;
                    colnum += curColumn;
                    row.columnCount += curColumn;
                }
                // A filtered row still used its placeholders and had its rowspans registered, but
                // the row is not kept.
                if (filter) {
                    continue;
                }
                rt.addTr(row);
                isFirst = false;
            }
        } catch (Exception r) {
            System.out.println(r.toString());
            return null;
        }


        return rt;
    }


}
