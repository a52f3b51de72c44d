/*
 * XmlElement subtype that recognises only the "event" tag; parsing happens in the XmlElement
 * constructor.
 */
package unnamed;

import org.xmlpull.v1.XmlPullParser;

public class EventTag extends XmlElement {
    public static final String[] SUPPORTED_TAGS = {"event"};

    public EventTag(XmlPullParser parser) throws Exception {
        super(parser);
    }

    @Override
    public String[] getTags() {
        return SUPPORTED_TAGS;
    }
}
