/*
 * Liked-articles reply with FetchNewsData's shape, rendered by ZanArticleListAdapter.
 */
package com.melromex.task.ychy.bean;

public class ZanArticleListData extends FetchNewsData {
}
