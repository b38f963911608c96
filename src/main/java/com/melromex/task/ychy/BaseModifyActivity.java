/*
 * Shared base for the profile edit screens. Subclasses build a request from service() and cookie()
 * and hand it to save, which sends it and closes the screen on success.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.LoginByPasswordData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 修改个人信息的页面共用：接口、cookie，以及保存后的提示与返回
 */
public class BaseModifyActivity extends AppCompatActivity {

    /**
     * Builds a fresh client on each call. The base address ends in a slash, so relative paths such
     * as "user/email" resolve under ApiApp.
     */
    public CommonService service() {
        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(CommonService.class);
    }

    /**
     * Returns the session cookie saved under "Cookie" in the private "user_info" preferences, or
     * an empty string when none is stored, for example before any login.
     */
    public String cookie() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return sp.getString("Cookie", "");
    }

    //保存成功: 提示并返回个人信息页
    public void save(Call<LoginByPasswordData> call) {
        // finish runs only on code 200. A rejected or failed save therefore keeps the screen open
        // with the user's input for another try.
        call.enqueue(new Callback<LoginByPasswordData>() {
            @Override
            public void onResponse(Call<LoginByPasswordData> call, Response<LoginByPasswordData> response) {
                LoginByPasswordData rsp = response.body();
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (rsp.getCode() == 200) {
                    // The success toast text comes from data.error, the single field of the shared
                    // reply type.
                    Toast.makeText(BaseModifyActivity.this, rsp.getData().getError(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(BaseModifyActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginByPasswordData> call, Throwable t) {
                Toast.makeText(BaseModifyActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
