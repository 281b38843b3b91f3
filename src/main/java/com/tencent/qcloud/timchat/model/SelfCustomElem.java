/*
 * A custom chat element that carries a consult id and a message type as a small JSON payload in
 * its data bytes. One setData overload builds the JSON from the two values, and the other parses
 * incoming bytes back into them, so each keeps the bytes and the two fields in step. setAcId and
 * setMessageType change only the fields, not the bytes.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMCustomElem;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfCustomElem extends TIMCustomElem {

    private byte[] data;

    private String desc;

    private String messageType;

    private String acId;


    public SelfCustomElem() {
        super();
    }

    public byte[] getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(byte[] data) {
        this.data = data;
        // Decoded with the platform default charset. On a parse error or a missing key the
        // exception is only logged, and fields not read stay null.
        String text = new String(data);
        messageType = null;
        acId = null;
        try {
            JSONObject json = new JSONObject(text);
            messageType = json.getString("messageType");
            acId=json.getString("acId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The bytes use the platform default charset; a JSONException from put is only logged, and the
     * fields are set before encoding.
     */
    public void setData(String acId,String messageType) {
        this.acId=acId;
        this.messageType=messageType;
        JSONObject json = new JSONObject();
        try {
            json.put("messageType", messageType);
            json.put("acId", acId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.data = json.toString().getBytes();

    }

    public void setDesc(String desc) {
        // Stores the text with a colon appended, so setDesc("x") makes getDesc return "x:".
        this.desc = desc + ":";
    }

    public String getAcId() {
        return acId;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
