/*
 * Generic reply envelope that Gson fills. Callers treat code 200 as success and show msg
 * otherwise; data holds the endpoint-specific part.
 */
package com.melromex.task.ychy.bean;

/**
 * 后台统一应答：{"code":200,"msg":"…","data":{…}}
 */
public class BaseData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
