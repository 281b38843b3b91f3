/*
 * Wraps a chat message whose element 0 is a custom element and whose element 1 holds the content.
 * Display and summaries are delegated to the Text, Image, Voice or Video message class that
 * matches element 1's type. The first constructor only logs element 0's data with its desc
 * appended. The second builds a new message holding one custom element, with the type stored as
 * its desc. A static lastMsg, shared by every instance, goes to setHasTime before it is replaced
 * by the message being shown, so the order of display drives that call.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.io.UnsupportedEncodingException;

/**
 * 自定义消息内部自己解析，外部统一是这一类
 */
public class SelfCustomMessage extends Message{

    private static final String TAG = "SelfCustomMessage";

    /**
     * Shared across all instances; each matched showMessage call hands it to setHasTime and then
     * stores the current message.
     */
    private static TIMMessage lastMsg;


    /**
     * 构造函数
     *
     * @param message 消息
     */
    public SelfCustomMessage(TIMMessage message) {
        this.message = message;
        //读取自定义消息,真实的自定义消息的存储在TIMCustomElem.getData中
        TIMCustomElem customElem = (TIMCustomElem) message.getElement(0);
        try {
            // Data decoded as UTF-8 plus the desc are built only for the log; nothing here is
            // stored.
            String data=new String(customElem.getData(), "UTF-8");
            data+=customElem.getDesc();
            Log.d(TAG,data);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public SelfCustomMessage(String type,byte[] data) {
        message = new TIMMessage();
        //设置自定义消息的存储内容
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        elem.setDesc(type);
        message.addElement(elem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context) {
        // Element types other than Text, Face, Image, Sound and Video match no case, so nothing is
        // drawn and lastMsg is left unchanged.
        switch (message.getElement(1).getType()) {
            case Text:
            case Face:
                TextMessage msg = new TextMessage(message);
                msg.setHasTime(lastMsg);
                lastMsg = message;
                msg.showMessage(holder, context);
                break;
            case Image:
                ImageMessage imgMsg= new ImageMessage(message);
                imgMsg.setHasTime(lastMsg);
                lastMsg = message;
                imgMsg.showMessage(holder, context);
                break;
            case Sound:

                VoiceMessage voiceMsg= new VoiceMessage(message);
                voiceMsg.setHasTime(lastMsg);
                lastMsg = message;
                voiceMsg.showMessage(holder, context);
                break;
            case Video:
                VideoMessage videoMsg= new VideoMessage(message);
                videoMsg.setHasTime(lastMsg);
                lastMsg = message;
                videoMsg.showMessage(holder, context);
                break;
        }
    }

    @Override
    public String getSummary() {
        String summary = "";
        // Unmatched element types leave the summary as the empty string.
        switch (message.getElement(1).getType()) {
            case Text:
            case Face:
                summary =new TextMessage(message).getSummary();
                break;
            case Image:
                summary = new ImageMessage(message).getSummary();
                break;
            case Sound:
                summary = new VoiceMessage(message).getSummary();
                break;
            case Video:
                summary = new VideoMessage(message).getSummary();
                break;
        }
        return summary;
    }


    /**
     * 获取推送简介。
     */
    public String getPushSummary() {
        String summary = "";
        switch (message.getElement(1).getType()) {
            case Text:
            case Face:
                summary = new TextMessage(message).getSummary();
                break;
            case Image:
                summary = new ImageMessage(message).getSummary();
                break;
            case Sound:
                summary = new VoiceMessage(message).getSummary();
                break;
            case Video:
                summary = new VideoMessage(message).getSummary();
                break;
        }
        // The push text is element 0's desc followed by the content summary, for example desc "x:"
        // and summary "hi" give "x:hi".
        return ((TIMCustomElem)message.getElement(0)).getDesc() + summary;
    }
}
