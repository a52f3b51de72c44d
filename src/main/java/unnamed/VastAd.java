/*
 * Parses one VAST Ad element from a pull parser placed on its start tag. It collects MediaFile
 * texts and Tracking URLs at any nesting depth and leaves the parser on the Ad end tag.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A VAST Ad element: its id, its linear media file URLs and its tracking URLs by event name. */
public class VastAd extends XmlElement {
    public static final String[] attributeNames = {"id"};
    public final List<String> mediaFiles = new ArrayList<>();
    public final Map<String, List<String>> trackingEvents = new LinkedHashMap<>();

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

    public VastAd(XmlPullParser parser) throws Exception {
        super(parser);
        // Throws if the parser is not on an Ad start tag.
        parser.require(XmlPullParser.START_TAG, null, "Ad");
        // depth counts open elements other than MediaFile and Tracking, whose text reads must
        // consume up to their own end tag. The loop ends at the end tag that closes Ad.
        for (int depth = 1; depth > 0; ) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.START_TAG) {
                if (isElement(parser.getName(), "MediaFile")) {
                    mediaFiles.add(readText(parser));
                } else if (isElement(parser.getName(), "Tracking")) {
                    EventTag tag = new EventTag(parser);
                    // The attribute is read while the parser is still on the start tag, before
                    // readText moves it.
                    String name = tag.get("event");
                    String url = readText(parser);
                    // A Tracking element without an event attribute is dropped; repeated events
                    // keep every URL in document order.
                    if (name != null) {
                        trackingEvents.computeIfAbsent(name, key -> new ArrayList<>()).add(url);
                    }
                } else {
                    depth++;
                }
            }
        }
        parser.require(XmlPullParser.END_TAG, null, "Ad");
    }
}
