// Stand-in for the Facebook SDK's ShareContent (com.facebook:facebook-share, not served here): what is shared: a
// link, tagged people, a place and page, a reference and a hashtag.
package com.facebook.share.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ShareContent {
    public Uri contentUrl;
    public final List<String> peopleIds = new ArrayList<>();
    public String placeId;
    public String pageId;
    public String ref;
    public String hashtag;
}
