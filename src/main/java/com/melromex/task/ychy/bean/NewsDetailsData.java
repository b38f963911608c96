/*
 * Article details reply. title and content fill the page, and zan selects NewsDetailsActivity's
 * icon. zan stays false when the reply omits it.
 */
package com.melromex.task.ychy.bean;

public class NewsDetailsData extends BaseData<NewsDetailsData.DataBean> {
    public static class DataBean {
        private String title;
        private String content;
        private boolean zan;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isZan() {
            return zan;
        }
    }
}
