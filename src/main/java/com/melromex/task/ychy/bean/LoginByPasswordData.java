/*
 * Status-only reply shared by most write endpoints. Its data holds one error text, which callers
 * also show as the success message.
 */
package com.melromex.task.ychy.bean;

public class LoginByPasswordData extends BaseData<LoginByPasswordData.DataBean> {
    public static class DataBean {
        private String error;

        public String getError() {
            return error;
        }
    }
}
