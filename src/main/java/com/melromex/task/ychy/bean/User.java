/*
 * Profile snapshot passed between screens as the "user" intent extra, which is why it is
 * Serializable. Fields are set once in the constructor and have no setters. Getters exist only for
 * email, headImg, mobile and nickName, the values the modify screens pre-fill.
 */
package com.melromex.task.ychy.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String autograph;
    private String email;
    private String headImg;
    private String mobile;
    private String userName;
    private String nickName;
    private String realName;
    private int sex;

    public User(String autograph, String email, String headImg, String mobile, String userName, String nickName, String realName, int sex) {
        this.autograph = autograph;
        this.email = email;
        this.headImg = headImg;
        this.mobile = mobile;
        this.userName = userName;
        this.nickName = nickName;
        this.realName = realName;
        this.sex = sex;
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

    public String getNickName() {
        return nickName;
    }
}
