/*
 * Search reply with exactly FetchNewsData's shape, so search results render through the same
 * adapter.
 */
package com.melromex.task.ychy.bean;

public class SearchNewsData extends FetchNewsData {
}
