/*
 * Lets a user cancel an account after passing a captcha. onCreate binds the views, wires the
 * clicks and fetches a captcha at once. fetchCaptcha shows the image, keeps its id in codeUuid and
 * saves the server's set-cookie value in the user_info preferences. When the cancel button is
 * tapped, onClick checks the inputs and logoff sends them with that id and the stored cookie, so a
 * captcha must be fetched first for the id and cookie to belong together.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.FetchCaptchaData;
import com.melromex.task.ychy.bean.LoginByPasswordData;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LogOffActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_accounts,et_pass,et_vercode;
    public ImageView iv_vercode;
    public TextView tv_log_off;
    /**
     * Id of the captcha last shown, set by each successful fetchCaptcha and sent by logoff as
     * codeid; it stays null until the first fetch succeeds.
     */
    public String codeUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_off);
        //初始话 控件
        iv_back=findViewById(R.id.iv_back);
        et_accounts=findViewById(R.id.et_accounts);
        et_pass=findViewById(R.id.et_pass);
        et_vercode=findViewById(R.id.et_vercode);
        iv_vercode=findViewById(R.id.iv_vercode);
        tv_log_off=findViewById(R.id.tv_log_off);

        //设置点击事件
        iv_back.setOnClickListener(this);
        iv_vercode.setOnClickListener(this);
        tv_log_off.setOnClickListener(this);

        //获取 验证码
        fetchCaptcha();

    }

    //注销帐号
    public void logoff(String codeid,String account,String password,String captcha){
        //获取cookie
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Cookie saved by fetchCaptcha; if none is stored the empty default is used and the
        // request still goes out with an empty cookie value.
        String cookieString = sp.getString("Cookie", "");
        Log.i("TAG", "register: cookie " + (TextUtils.isEmpty(cookieString) ? "empty" : "present"));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.api.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        // Sends the stored cookie, captcha id, account, password and typed captcha; the trailing 1
        // is passed as given.
        Call<LoginByPasswordData> call = commonService.accountCancellation(cookieString,codeid, account,password,captcha,1);
        call.enqueue(new Callback<LoginByPasswordData>() {
            @Override
            public void onResponse(Call<LoginByPasswordData> call, Response<LoginByPasswordData> response) {
                LoginByPasswordData body = response.body();
                if (body == null) {
                    // Retrofit yields a null body for a non-2xx reply or an empty body, so those
                    // cases share the generic failure toast with network errors.
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("TAG", "onResponse: "+body);
                // Only code 200 counts as success; any other code shows the server's msg and stays
                // on this screen.
                if (body.getCode()==200){

                    LoginByPasswordData.DataBean data = body.getData();

                    // On success the toast text comes from the data object's error field, not from
                    // msg, and data is read without a null check.
                    String error = data.getError();

                    Toast.makeText(LogOffActivity.this, error, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(LogOffActivity.this, MainActivity.class);
                    // CLEAR_TOP finishes any activities above an existing MainActivity in the back
                    // stack, this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else {
                    String msg = body.getMsg();
                    Toast.makeText(LogOffActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginByPasswordData> call, Throwable t) {
                Toast.makeText(LogOffActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void fetchCaptcha(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.api.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        Call<FetchCaptchaData> call = commonService.fetchCaptcha();
        call.enqueue(new Callback<FetchCaptchaData>() {
            @Override
            public void onResponse(Call<FetchCaptchaData> call, Response<FetchCaptchaData> response) {
                FetchCaptchaData body = response.body();
                if (body == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("TAG", "onResponse: "+body);

                int code = body.getCode();
                Log.i("TAG", "onResponse: "+code);
                if (code==200){

                    FetchCaptchaData.DataBean data = body.getData();
                    // Replaces the id that the next logoff sends, so after a refresh the id
                    // matches the newly shown image.
                    codeUuid = data.getCodeUuid();
                    String image = data.getImage();
                    Log.i("TAG", "onResponse: "+image);
                    Log.i("TAG", "onResponse: "+codeUuid);

                    //分割字符串, 取逗号后的base64部分
                    String[] split = image.split(",");
                    Log.i("TAG", "onResponse: "+split);
                    String s = split[1];
                    Log.i("TAG", "onResponse: "+s);

                    //将base64字符串转化为bitmap对象
                    byte[] decode = Base64.decode(s,Base64.DEFAULT);
                    Log.i("TAG", "onResponse: "+decode);
                    // decodeByteArray returns null when the bytes are not a decodable image, and
                    // setImageBitmap(null) then clears the view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    Log.i("TAG", "onResponse: "+ bitmap);
                    iv_vercode.setImageBitmap(bitmap);

                    Headers headers = response.headers();
                    // OkHttp matches the header name case-insensitively and returns the last value
                    // if several are sent, or null if there is none.
                    String setCookie = headers.get("set-cookie");//server回来的cookie

                    Log.i("TAG", "onResponse: set-cookie " + (setCookie != null ? "received" : "missing"));
                    //把cookie存起来
                    SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Putting null removes the key, so after a reply without set-cookie logoff
                    // reads the empty default.
                    editor.putString("Cookie",setCookie);//Cookie为自定义字符串
                    // commit writes to storage synchronously on this thread, so the cookie is
                    // saved before this callback returns.
                    editor.commit();//提交修改
                }else {
                    String msg = body.getMsg();
                    Toast.makeText(LogOffActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FetchCaptchaData> call, Throwable t) {
                Toast.makeText(LogOffActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; tapping the captcha image fetches a new one.
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_vercode) {
            //获取验证码
            fetchCaptcha();
        } else if (id == R.id.tv_log_off) {
            //注销帐号
            String accounts=et_accounts.getText().toString();
            String pass=et_pass.getText().toString();
            String vercode=et_vercode.getText().toString();

            // Checks run in order and stop at the first that fails, so each tap shows at most one
            // toast.
            if (TextUtils.isEmpty(accounts)){
                Toast.makeText(this, "请填写账号", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(pass)){
                Toast.makeText(this, "请填写密码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(vercode)){
                Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only exactly four characters pass, so "ab1" or "ab12c" is rejected before any
            // request; the characters themselves are not checked.
            if (vercode.length()!=4){
                Toast.makeText(this, "验证码长度不是4位", Toast.LENGTH_SHORT).show();
                return;
            }
            // codeUuid is passed as it stands, so a tap before the first captcha arrives sends a
            // null id.
            logoff(codeUuid,accounts,pass,vercode);
        }
    }
}
