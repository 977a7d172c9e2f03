/*
 * Serves a fixed array of drawer titles to a list view: the count is the array length, each item
 * is the title at its position and its id is the position itself, and getView fills one row per
 * title.
 */
package com.selrara.reporter.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrara.reporter.R;

/*
    Dsc: Titles of the navigation drawer
*/
public class NavDrawerListAdapter extends BaseAdapter {
    private Context context;
    private String[] navMenuTitles;

    public NavDrawerListAdapter(Context context, String[] navMenuTitles) {
        this.context = context;
        this.navMenuTitles = navMenuTitles;
    }

    @Override
    public int getCount() {
        return navMenuTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return navMenuTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so only its text is rewritten; inflating with
        // attachToRoot false leaves attaching the row to the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        }
        TextView txt_title = convertView.findViewById(R.id.txt_title);
        txt_title.setText(navMenuTitles[position]);
        return convertView;
    }
}
