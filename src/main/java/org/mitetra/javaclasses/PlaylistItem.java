package org.mitetra.javaclasses;

import java.io.Serializable;

/**
 * One row of a playlist. An empty url marks a header row that cannot be played.
 */
public class PlaylistItem implements Serializable {

    private String title;
    private String url;

    public PlaylistItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
