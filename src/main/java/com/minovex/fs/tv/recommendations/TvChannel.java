package com.minovex.fs.tv.recommendations;

/**
 * One of the app's TV home screen channels. The internal id (also its provider name) finds the
 * channel's row in the TV provider; channelId is that row's id, -1 while there is none.
 */
public class TvChannel {
    private String internalId;
    private String displayName;
    private String description;
    private String uri;
    private int type;
    private int iconResId;
    private int programLimit;
    private long channelId = -1;
    private int syncIntervalHours = 8;

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getName() {
        return internalId;
    }

    public String getProviderName() {
        return internalId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getProgramLimit() {
        return programLimit;
    }

    public void setProgramLimit(int programLimit) {
        this.programLimit = programLimit;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getId() {
        return channelId;
    }

    public void setId(long id) {
        this.channelId = id;
    }

    public int getSyncIntervalHours() {
        return syncIntervalHours;
    }
}
