/*
 * Finishes a password reset: it receives the phone, typed captcha and captcha id from the first
 * screen, checks that the new password was typed twice the same, and posts the reset. The session
 * cookie is read back from the "user_info" preferences written by the captcha fetch, so the
 * request goes with the same session that issued the captcha. On a 200 result it shows the
 * server's text and opens the login screen; any other code shows the server's message and leaves
 * the user here to try again.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class GetPasswordActivity2 extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_pass,et_pass_b;
    public TextView tv_regis,tv_login,tv_ok;
    /**
     * Copied from the launching Intent in onCreate; each is null if that extra was missing.
     */
    public String phone,captcha,codeUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password2);
        iv_back=findViewById(R.id.iv_back);
        et_pass=findViewById(R.id.et_pass);
        et_pass_b=findViewById(R.id.et_pass_b);
        tv_regis=findViewById(R.id.tv_regis);
        tv_login=findViewById(R.id.tv_login);
        tv_ok=findViewById(R.id.tv_ok);
        iv_back.setOnClickListener(this);
        tv_regis.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        captcha = intent.getStringExtra("captcha");
        codeUuid = intent.getStringExtra("codeUuid");
    }

    //重置密码, 成功后去登录
    public void resetPassword(String password) {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String cookie = sp.getString("Cookie", "");

        String url = "http://test.example/ApiApp/";
        // A new Retrofit client is built for this single call, and its callback runs later, after
        // this method returns.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        // The one checked password goes into both of the last two parameters, because onClick has
        // already made sure the two fields match.
        Call<LoginByPasswordData> call = service.resetPassword(cookie, codeUuid, phone, captcha, password, password);
        call.enqueue(new Callback<LoginByPasswordData>() {
            @Override
            public void onResponse(Call<LoginByPasswordData> call, Response<LoginByPasswordData> response) {
                LoginByPasswordData rsp = response.body();
                // A null body, from an error HTTP status or an empty response, is handed to
                // onFailure so it shows the same toast as a network failure.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (rsp.getCode() == 200) {
                    // On success the toast text comes from the data object's error field, and the
                    // login screen opens while this activity stays on the back stack.
                    Toast.makeText(GetPasswordActivity2.this, rsp.getData().getError(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(GetPasswordActivity2.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(GetPasswordActivity2.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginByPasswordData> call, Throwable t) {
                Toast.makeText(GetPasswordActivity2.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_regis) {
            Intent intent=new Intent();
            intent.setClass(GetPasswordActivity2.this,RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_login) {
            Intent intent=new Intent();
            intent.setClass(GetPasswordActivity2.this, LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_ok) {
            // Checks run in order: password filled, repeat filled, then an exact equals() match,
            // so the first failing check decides which toast appears.
            String password = et_pass.getText().toString();
            String repetition = et_pass_b.getText().toString();
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(repetition)) {
                Toast.makeText(this, "请填写重复密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(repetition)) {
                Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only reached once both fields are non-empty and identical.
            resetPassword(password);
        }
    }
}
