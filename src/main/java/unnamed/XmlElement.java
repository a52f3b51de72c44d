/*
 * Reads an element from an XmlPullParser that stands on the element's start tag. The constructor
 * copies the attributes named by getAttributeNames and getTags into a map, which get then reads.
 * The helper methods skip the element's body or read its text. Subclasses choose the copied
 * attributes by overriding the two name lists.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An element of an XML document read with a pull parser positioned on its start tag: keeps the values
 * of the attributes its subclass names (getAttributeNames, getTags).
 */
public class XmlElement {
    public final Map<String, String> attributes = new HashMap<>();

    /**
     * The constructor calls both name lists before any subclass field is assigned, so overrides
     * must not depend on instance fields; an attribute the tag lacks is stored as null.
     */
    public XmlElement(XmlPullParser parser) {
        for (String name : getAttributeNames()) {
            attributes.put(name, parser.getAttributeValue(null, name));
        }
        for (String name : getTags()) {
            attributes.put(name, parser.getAttributeValue(null, name));
        }
    }

    public String[] getAttributeNames() {
        return new String[0];
    }

    public String[] getTags() {
        return new String[0];
    }

    public String get(String name) {
        return attributes.get(name);
    }

    /**
     * Compares only the two strings, ignoring case; it reads no state of the element itself.
     */
    public boolean isElement(String name, String tag) {
        return tag.equalsIgnoreCase(name);
    }

    /** Moves past the end of the element whose start tag the parser is on. */
    public void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Depth starts at 1 for the start tag the parser is on: for <a><b/></a> it goes to 2 at b,
        // back to 1 at b's end, and to 0 at a's end, where the loop stops.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /** The text of the element whose start tag the parser is on, trimmed; the parser ends on its end tag. */
    public String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            // Text inside nested children counts too: <t> x <i>y</i> </t> gives "x y" after the
            // trim.
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return text.toString().trim();
    }
}
