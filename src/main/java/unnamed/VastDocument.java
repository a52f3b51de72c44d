/*
 * Builds a VAST root element from a pull parser positioned on its start tag. Each child Ad element
 * becomes a VastAd, and every other child element is passed to skipElement. The constructor
 * requires the parser to finish on the matching VAST end tag; version is the only attribute name
 * exposed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VastDocument extends XmlElement {
    public final List<VastAd> ads = new ArrayList<>();

    public static final String[] attributeNames = {"version"};

    @Override
    public String[] getAttributeNames() {
        return attributeNames;
    }

    public VastDocument(XmlPullParser parser) throws Exception {
        super(parser);
        parser.require(XmlPullParser.START_TAG, null, "VAST");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (isElement(name, "Ad")) {
                ads.add(new VastAd(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "VAST");
    }

    public boolean hasAds() {
        return ads != null && ads.size() > 0;
    }
}
