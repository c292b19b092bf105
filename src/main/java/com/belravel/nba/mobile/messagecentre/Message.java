/*
 * Holds one push notification for the message centre, filled by Gson from its serialized names or
 * built by compatMessageFrom. Equality, hashing and ordering all rest on mReceiveTime alone, so
 * two messages stamped in the same millisecond count as the same message and sort as ties. Sorting
 * places newer messages first. The selected and seen flags are plain state that the adapter sets
 * and reads.
 */
package com.belravel.nba.mobile.messagecentre;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Comparable<Message> {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("alert")
    private String mAlert;
    @SerializedName("sound")
    private String mSound;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("payload")
    private String mPayload;
    @SerializedName("receive_time")
    private long mReceiveTime;
    @SerializedName("app_id")
    private String mAppId;
    @SerializedName("badge")
    private String mBadge;
    private String attachmentURL;
    private boolean  isSelected = false;
    private boolean  isSeen = false;

    public Message(){
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAlert() {
        return mAlert;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getBadge() {
        return mBadge;
    }

    public String getPayload() {
        return mPayload;
    }

    public long getReceiveTime() {
        return mReceiveTime;
    }

    public String getSound() {
        return mSound;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSeen(boolean seen) {
        this.isSeen = seen;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public static Message compatMessageFrom(String message, String tag, String payload, String attachmentURL, String appID, String title){
        Message compatMessage = new Message();
        compatMessage.mAlert = message;
        compatMessage.mAppId = appID;
        // Stamped at build time, and this stamp also becomes the message identity for equals and
        // hashCode.
        compatMessage.mReceiveTime = System.currentTimeMillis();
        compatMessage.mTag = tag;
        JSONObject payloadObj = new JSONObject();
        try {
            payloadObj.put("action", payload);
            // The attachment URL lives only in the payload JSON under ycAttachmentUrl. On
            // Android's JSONObject a null value removes the key, so a null payload argument leaves
            // no action key and the adapter's getString("action") later throws.
            payloadObj.put("ycAttachmentUrl", attachmentURL);
        } catch(JSONException e) {
        }
        compatMessage.mPayload = payloadObj.toString();
        compatMessage.mTitle = title;

        return compatMessage;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mReceiveTime);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Message))
            return false;
        Message other = (Message) obj;
        if (this.mReceiveTime != other.mReceiveTime)
            return false;
        return true;
    }

    // Newest messages first
    @Override
    public int compareTo(Message o) {
        // Arguments are reversed: for this at 1000 and o at 2000, Long.compare(2000, 1000) is 1,
        // so this sorts after the newer message.
        return Long.compare(o.mReceiveTime, this.mReceiveTime);
    }
}
