/*
 * Plain data holder for one workshop item: ids, texts, size, times, subscription count, vote
 * score, creator, tags and type, plus an install state. The class and all its nested types
 * implement Serializable, so a whole item, nested objects included, can go through Java
 * serialization.
 */
package com.talririo.live2dviewerex.entity;

import java.io.Serializable;

/**
 * One workshop item as the workshop server describes it.
 */
public class QueryItemData implements Serializable {
    public enum State { NOT_INSTALLED, INSTALLED, NEED_UPDATE }

    public String publishedfileid;
    public String hcontent_file;
    public String title;
    public String short_description;
    public String preview_url;
    public long file_size;
    public long time_created;
    public long time_updated;
    public int subscriptions;
    public VoteData vote_data;
    public CreatorInfo creatorinfo;
    public Tag[] tags;
    public int type;
    /**
     * Starts as NOT_INSTALLED, so getStateText gets a non-null value unless something sets it to
     * null.
     */
    public State state = State.NOT_INSTALLED;

    public static class VoteData implements Serializable {
        public double score;
    }

    public static class CreatorInfo implements Serializable {
        public String personaname;
        public String avatarfull;
        public String profileurl;
    }

    public static class Tag implements Serializable {
        public String tag;
    }
}
