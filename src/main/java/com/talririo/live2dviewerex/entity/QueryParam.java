package com.talririo.live2dviewerex.entity;

/**
 * A workshop query, sent to the server as JSON.
 */
public class QueryParam {
    public int appVersion;
    public int query_type;
    public int page;
    public String search_text;
    public String[] requiredtags;
    public boolean matchAllTags;
    public String secretKey;
}
