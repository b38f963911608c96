/*
 * Profile screen that loads the logged-in user's details and opens the screens that edit them. On
 * every resume it reads the session cookie from the "user_info" preferences and fetches the user.
 * It then fills the avatar and the account, nickname, phone and email lines, and rebuilds the user
 * field. The avatar, nickname, phone and email entries pass that User object serialized in the
 * intent bundle, so they depend on a fetch having completed; password change and account removal
 * open without it. Logging out blanks the stored cookie and closes the screen.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.melromex.task.ychy.bean.FetchUserData;
import com.melromex.task.ychy.bean.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public ImageView iv_head;
    public TextView tv_change_head;
    public TextView tv_account;
    public LinearLayout ll_nickname;
    public TextView tv_nickname;
    public LinearLayout ll_uphone;
    public TextView tv_uphone;
    public LinearLayout ll_email;
    public TextView tv_email;
    public LinearLayout ll_pass;
    public TextView tv_logout;
    public LinearLayout ll_logoff;
    /**
     * Built from the latest successful fetch and handed to the edit screens; null until the first
     * reply with code 200.
     */
    public User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        iv_back = findViewById(R.id.iv_back);
        iv_head = findViewById(R.id.iv_head);
        tv_change_head = findViewById(R.id.tv_change_head);
        tv_account = findViewById(R.id.tv_account);
        ll_nickname = findViewById(R.id.ll_nickname);
        tv_nickname = findViewById(R.id.tv_nickname);
        ll_uphone = findViewById(R.id.ll_uphone);
        tv_uphone = findViewById(R.id.tv_uphone);
        ll_email = findViewById(R.id.ll_email);
        tv_email = findViewById(R.id.tv_email);
        ll_pass = findViewById(R.id.ll_pass);
        tv_logout = findViewById(R.id.tv_logout);
        ll_logoff = findViewById(R.id.ll_logoff);

        iv_back.setOnClickListener(this);
        tv_change_head.setOnClickListener(this);
        ll_nickname.setOnClickListener(this);
        ll_uphone.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        ll_pass.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        ll_logoff.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching in onResume, not onCreate, means edits made on the screens opened from here
        // show up when the user comes back.
        fetchUser();
    }

    public void fetchUser() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The cookie is read fresh on each fetch, so a logout done elsewhere is seen on the next
        // resume.
        String cookie = sp.getString("Cookie", "");

        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<FetchUserData> call = service.fetchUser(cookie);
        call.enqueue(new Callback<FetchUserData>() {
            @Override
            public void onResponse(Call<FetchUserData> call, Response<FetchUserData> response) {
                FetchUserData rsp = response.body();
                // A missing body is handled as a failure by calling onFailure directly.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                int code = rsp.getCode();
                // Success is judged by the code in the body, not by the HTTP status.
                if (code == 200) {
                    FetchUserData.DataBean data = rsp.getData();
                    String autograph = data.getAutograph();
                    String email = data.getEmail();
                    String headImg = data.getHeadImg();
                    String mobile = data.getMobile();
                    String userName = data.getUserName();
                    String realName = data.getRealName();
                    int sex = data.getSex();

                    // Picasso loads the avatar URL asynchronously into iv_head.
                    Picasso.get().load(headImg).into(iv_head);
                    // The account and nickname lines both show userName.
                    tv_account.setText("账号：" + userName);
                    tv_nickname.setText("昵称：" + userName);
                    tv_uphone.setText("手机：" + mobile);
                    tv_email.setText("邮箱：" + email);

                    // userName is passed twice, filling two of the constructor's arguments;
                    // realName and sex come straight from the reply.
                    user = new User(autograph, email, headImg, mobile, userName, userName, realName, sex);

                } else {
                    // A non-200 code only shows the server's message; the views and user keep
                    // whatever the last successful fetch set.
                    String msg = rsp.getMsg();
                    Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<FetchUserData> call, Throwable t) {
                Toast.makeText(UserInfoActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_change_head) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, ModifyHeadActivity.class);
            Bundle bundle = new Bundle();
            // The edit screens receive this snapshot under the "user" key; if no fetch has
            // succeeded yet, it is null.
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.ll_nickname) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, ModifyNicknameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.ll_uphone) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, ModifyPhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.ll_email) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, ModifyEmailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.ll_pass) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, ModifyPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_logout) {
            // Logout overwrites the cookie with an empty string rather than removing the key.
            // commit writes synchronously, so the blank value is stored before finish and is what
            // the settings tab reads when it resumes.
            SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("Cookie", "");
            editor.commit();

            finish();
        } else if (id == R.id.ll_logoff) {
            Intent intent = new Intent();
            intent.setClass(UserInfoActivity.this, LogOffActivity.class);
            startActivity(intent);
        }
    }
}
