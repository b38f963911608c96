/*
 * Reuses FetchNewsAdapter for search results. SearchNewsData.DataBean.RecordsBean is the inherited
 * FetchNewsData type, so the list passes straight through.
 */
package com.melromex.task.ychy;

import android.content.Context;

import com.melromex.task.ychy.bean.SearchNewsData;

import java.util.List;

public class SearchNewsAdapter extends FetchNewsAdapter {
    public SearchNewsAdapter(Context context, List<SearchNewsData.DataBean.RecordsBean> list) {
        super(context, list);
    }
}
