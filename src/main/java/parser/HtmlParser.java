package parser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Parses an HTML text (a print template) into a jsoup document, reading it in the given charset.
 */
public class HtmlParser {
    public static Document parse(String html, String charset) throws IOException {
        return Jsoup.parse(new ByteArrayInputStream(html.getBytes(charset)), charset, "");
    }
}
