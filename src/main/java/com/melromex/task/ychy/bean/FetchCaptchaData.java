/*
 * Captcha reply. codeUuid identifies the captcha and is sent back with the typed answer by the
 * four captcha-checked forms in CommonService.
 */
package com.melromex.task.ychy.bean;

public class FetchCaptchaData extends BaseData<FetchCaptchaData.DataBean> {
    public static class DataBean {
        private String codeUuid;
        private String image;

        public String getCodeUuid() {
            return codeUuid;
        }

        public String getImage() {
            return image;
        }
    }
}
