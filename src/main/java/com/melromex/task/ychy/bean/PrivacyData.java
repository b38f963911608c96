/*
 * Reply for the agreement and privacy policy calls. data carries the text that AgreementActivity
 * shows in full.
 */
package com.melromex.task.ychy.bean;

public class PrivacyData extends BaseData<PrivacyData.DataBean> {
    public static class DataBean {
        private String content;

        public String getContent() {
            return content;
        }
    }
}
