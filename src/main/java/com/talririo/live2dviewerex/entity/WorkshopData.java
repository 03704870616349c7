package com.talririo.live2dviewerex.entity;

/**
 * An installed workshop item: its file id, the content id installed, and the details queried for it.
 */
public class WorkshopData {
    public String fileId;
    public String ugcid;
    public String title;
    public transient QueryItemData itemData;

    @Override
    public String toString() {
        return title != null ? title : fileId;
    }
}
