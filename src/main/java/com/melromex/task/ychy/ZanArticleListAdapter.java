/*
 * Reuses FetchNewsAdapter for liked articles. ZanArticleListData inherits FetchNewsData's nested
 * types, so its records render as title rows.
 */
package com.melromex.task.ychy;

import android.content.Context;

import com.melromex.task.ychy.bean.ZanArticleListData;

import java.util.List;

public class ZanArticleListAdapter extends FetchNewsAdapter {
    public ZanArticleListAdapter(Context context, List<ZanArticleListData.DataBean.RecordsBean> list) {
        super(context, list);
    }
}
