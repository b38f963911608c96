/*
 * News list reply. data wraps a records list whose entries carry the id and title that
 * FetchNewsAdapter uses for row ids and row text. SearchNewsData and ZanArticleListData reuse
 * these nested types.
 */
package com.melromex.task.ychy.bean;

import java.util.List;

public class FetchNewsData extends BaseData<FetchNewsData.DataBean> {
    public static class DataBean {
        private List<RecordsBean> records;

        public List<RecordsBean> getRecords() {
            return records;
        }

        public static class RecordsBean {
            private int id;
            private String title;

            public int getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
