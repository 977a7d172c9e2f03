package com.selrara.reporter.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// SKELETON: to be written
public class NavDrawerListAdapter extends BaseAdapter {
    public NavDrawerListAdapter(Context context, String[] navMenuTitles) {
    }

    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
