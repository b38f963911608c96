/*
 * Profile reply from fetchUser. Gson fills the private fields from data, and only getters are
 * exposed. Unlike User, it has no nickName field. sex is kept as a plain int.
 */
package com.melromex.task.ychy.bean;

public class FetchUserData extends BaseData<FetchUserData.DataBean> {
    public static class DataBean {
        private String autograph;
        private String email;
        private String headImg;
        private String mobile;
        private String userName;
        private String realName;
        private int sex;

        public String getAutograph() {
            return autograph;
        }

        public String getEmail() {
            return email;
        }

        public String getHeadImg() {
            return headImg;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUserName() {
            return userName;
        }

        public String getRealName() {
            return realName;
        }

        public int getSex() {
            return sex;
        }
    }
}
