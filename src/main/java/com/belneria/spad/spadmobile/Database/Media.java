/*
 * A stored media entry, either an imported item or an IP radio as type tells, with its own text
 * id, title and album. The source can be set but has no getter here.
 */
package com.belneria.spad.spadmobile.Database;

import com.j256.ormlite.field.DatabaseField;

/**
 * Media's model
 */

public class Media {
    /**
     * Local row key filled by ORMLite on create. It is unrelated to mediaId.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String mediaId;
    /**
     * 1 for imported media, 2 for IP radios.
     */
    @DatabaseField
    private int type;
    @DatabaseField
    private String source;
    @DatabaseField
    private String title;
    @DatabaseField
    private String album;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }
}
