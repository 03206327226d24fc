/*
 * Holds one support ticket, filled from a server JSON object by parseFromJson.
 */
package com.rendatix.tsdk.ticket;

import org.json.JSONException;
import org.json.JSONObject;

public class Ticket {
    public int id;
    public Type type;
    public String content;
    public String reply;
    public long createTime;
    public long replyTime;
    public long appraiseTime;

    /**
     * Returns false if any field is missing or has the wrong type, leaving the fields read before
     * it already set. Type 1 maps to BUG and any other number to SUGGESTION.
     */
    public boolean parseFromJson(JSONObject json) {
        try {
            this.id = json.getInt("id");
            this.type = json.getInt("type") == 1 ? Type.BUG : Type.SUGGESTION;
            this.content = json.getString("content");
            this.reply = json.getString("reply");
            this.createTime = json.getLong("createTime");
            this.replyTime = json.getLong("replyTime");
            this.appraiseTime = json.getLong("appraiseTime");
            return true;

        } catch(JSONException e) {
            return false;
        }
    }
}
