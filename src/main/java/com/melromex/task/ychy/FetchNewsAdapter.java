/*
 * ListView adapter over news records. It keeps the caller's list, counts and indexes into it, and
 * renders each row as a news_list_item showing only the title. Row ids are the records' server
 * ids.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melromex.task.ychy.bean.FetchNewsData;

import java.util.List;

public class FetchNewsAdapter extends BaseAdapter {
    public Context context;
    /**
     * The caller's own list, not a copy, so later edits to it show once the adapter is told its
     * data changed.
     */
    public List<FetchNewsData.DataBean.RecordsBean> list;

    public FetchNewsAdapter(Context context, List<FetchNewsData.DataBean.RecordsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only their title is rewritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        }
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(list.get(position).getTitle());
        return convertView;
    }
}
