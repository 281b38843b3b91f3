/*
 * Lists Message items with one row layout for every kind. Each row's three text views are looked
 * up once and kept in a ViewHolder tag, and the Message itself fills them, so the adapter needs no
 * change for a new kind.
 */
package com.tencent.qcloud.timchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelderex.imdtdoctor.R;
import com.tencent.qcloud.timchat.model.Message;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> {

    public ChatAdapter(Context context, List<Message> objects) {
        super(context, R.layout.item_message, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and the holder tag set here is what the
        // cast below reads.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        // showMessage sets all three fields every time, so a recycled row never keeps the previous
        // message's text.
        getItem(position).showMessage((ViewHolder) convertView.getTag(), getContext());
        return convertView;
    }

    public static class ViewHolder {
        public TextView systemMessage;
        public TextView sender;
        public TextView leftMessage;

        ViewHolder(View view) {
            systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            sender = (TextView) view.findViewById(R.id.sender);
            leftMessage = (TextView) view.findViewById(R.id.leftMessage);
        }
    }
}
