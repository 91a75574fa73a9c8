package com.google.firebase.samples.apps.friendlypix;

/**
 * A drawing posted to the gallery, stored in the database under posts/&lt;key&gt;. Its likes are
 * under likes/&lt;key&gt;/&lt;user id&gt; and its comments under comments/&lt;key&gt;.
 */
public class Post {
    /** Path of the picture in the app's storage. */
    public String image;
    public String text;
    public String authorId;
    public String authorName;
    public String authorIcon;
    public long timestamp;
}
