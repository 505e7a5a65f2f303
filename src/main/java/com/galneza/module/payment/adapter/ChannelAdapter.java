/*
 * Adapts the caller's PayChannel list for a grid or list, inflating sjitem_channel and writing
 * only the channel name into tv_channel_name. It keeps a reference to the list, not a copy, so
 * changes the owner makes show once notifyDataSetChanged is called.
 */
package com.galneza.module.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galneza.remote.bean.PayChannel;
import com.galneza.utils.ResourceUtil;

import java.util.List;

/** Pay channel cells (icon and name) over the caller's list. */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayChannel> channels;

    public ChannelAdapter(Context context, List<PayChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and only its text is set again.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "sjitem_channel"), parent, false);
        ((TextView) v.findViewById(ResourceUtil.getViewId(context, "tv_channel_name"))).setText(channels.get(position).getName());
        return v;
    }
}
