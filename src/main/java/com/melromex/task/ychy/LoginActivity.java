/*
 * Password login screen gated by a captcha and an agreement checkbox. onCreate binds the views,
 * wires the click handlers and fetches a captcha. fetchCaptcha decodes the base64 image into
 * iv_vercode, records its id in codeUuid and saves the set-cookie header under "Cookie" in the
 * user_info preferences. On the login button, onClick requires the box ticked and the fields
 * valid, then loginByPassword sends the stored cookie and id with the credentials and opens
 * MainActivity with an isLogin extra on code 200. The other links open password recovery,
 * registration or one of two agreement pages.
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
import android.widget.CheckBox;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_accounts,et_pass,et_vercode;
    public ImageView iv_vercode;
    public TextView tv_getpass,tv_regis,tv_ok;
    public CheckBox cb_agreement;
    public TextView tv_agreement,tv_agreement2;

    /**
     * Captcha id from the latest successful fetch; it is null until one succeeds and is sent by
     * loginByPassword with the typed code.
     */
    public String codeUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //初始化 控件
        iv_back=findViewById(R.id.iv_back);
        et_accounts=findViewById(R.id.et_accounts);
        et_pass=findViewById(R.id.et_pass);
        et_vercode=findViewById(R.id.et_vercode);
        iv_vercode=findViewById(R.id.iv_vercode);
        tv_getpass=findViewById(R.id.tv_getpass);
        tv_regis=findViewById(R.id.tv_regis);
        tv_ok=findViewById(R.id.tv_ok);
        cb_agreement=findViewById(R.id.cb_agreement);
        tv_agreement=findViewById(R.id.tv_agreement);
        tv_agreement2=findViewById(R.id.tv_agreement2);

        //设置点击事件
        iv_back.setOnClickListener(this);
        iv_vercode.setOnClickListener(this);
        tv_getpass.setOnClickListener(this);
        tv_regis.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_agreement2.setOnClickListener(this);

        //获取验证码
        fetchCaptcha();
    }

    /**
     * 帐号密码方式 登录
     * @param codeid 验证码id
     * @param account 密码方式 帐号
     * @param password 密码方式 密码
     * @param captcha 验证码
     */
    public void loginByPassword(String codeid,String account,String password,String captcha){
        //获取cookie
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Reads the cookie stored by fetchCaptcha, or "" if none is stored, so this request
        // carries the same cookie that came with the captcha.
        String cookieString = sp.getString("Cookie", "");
        Log.i("TAG", "register: cookie " + (TextUtils.isEmpty(cookieString) ? "empty" : "present"));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.api.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        Call<LoginByPasswordData> call = commonService.loginByPassword(cookieString,codeid, account,password,captcha);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can show toasts and start activities directly.
        call.enqueue(new Callback<LoginByPasswordData>() {
            @Override
            public void onResponse(Call<LoginByPasswordData> call, Response<LoginByPasswordData> response) {
                LoginByPasswordData body = response.body();
                if (body == null) {
                    // A null body, from a non-2xx reply or an empty body, is routed into onFailure
                    // so it gets the generic failure toast.
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("TAG", "onResponse: "+body);
                if (body.getCode()==200){

                    LoginByPasswordData.DataBean data = body.getData();

                    // The success toast shows the error field of data, and data is read without a
                    // null check, so a 200 reply has to include it.
                    String error = data.getError();

                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    // CLEAR_TOP finishes the activities stacked above an existing MainActivity,
                    // this one included.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Marks this launch of MainActivity with the boolean isLogin extra set to
                    // true.
                    intent.putExtra("isLogin",true);
                    startActivity(intent);
                }else {
                    String msg = body.getMsg();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginByPasswordData> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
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
                    // Overwrites the id with the one for the image about to be shown, so after a
                    // refresh loginByPassword sends the new id.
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
                    // Null when the bytes are not a decodable image, in which case the image view
                    // is cleared.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    Log.i("TAG", "onResponse: "+ bitmap);
                    iv_vercode.setImageBitmap(bitmap);

                    Headers headers = response.headers();
                    // Case-insensitive lookup that returns the last set-cookie value, or null if
                    // the reply has none.
                    String setCookie = headers.get("set-cookie");//server回来的cookie

                    Log.i("TAG", "onResponse: set-cookie " + (setCookie != null ? "received" : "missing"));
                    //把cookie存起来
                    SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // A null value removes the key, so loginByPassword then falls back to the
                    // empty default.
                    editor.putString("Cookie",setCookie);//Cookie为自定义字符串
                    // commit writes synchronously, so the cookie is stored before this callback
                    // returns.
                    editor.commit();//提交修改
                }else {
                    String msg = body.getMsg();
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FetchCaptchaData> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read on every click, though only the login branch uses it.
        boolean isChecked = cb_agreement.isChecked();//是否同意协议
        int id = v.getId();
        if (id == R.id.iv_back) {//退出
            finish();
        } else if (id == R.id.iv_vercode) {//获取验证码
            fetchCaptcha();
        } else if (id == R.id.tv_getpass) {//找回密码
            Intent intent=new Intent();
            intent.setClass(this,GetPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_regis) {//注册
            Intent intent=new Intent();
            intent.setClass(this,RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_ok) {//密码方式 登录
            //获取帐号 密码 验证码
            String accounts = et_accounts.getText().toString();
            String pass = et_pass.getText().toString();
            String vercode = et_vercode.getText().toString();

            // The agreement check comes before the field checks, so an unticked box blocks login
            // even when the fields are empty and shows only the agreement toast.
            if (!isChecked){
                Toast.makeText(this, "请先阅读并同意《隐私协议》和《用户协议》", Toast.LENGTH_SHORT).show();
                return;
            }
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
            // Any code that is not exactly four characters long, such as "123" or "12345", is
            // rejected without a request.
            if (vercode.length()!=4){
                Toast.makeText(this, "验证码长度不是4位", Toast.LENGTH_SHORT).show();
                return;
            }
            //调用 帐号密码方式 登录
            loginByPassword(codeUuid,accounts,pass,vercode);
        } else if (id == R.id.tv_agreement) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, AgreementActivity.class);
            // The Agreement extra is "Privacy" here and "User" for tv_agreement2; otherwise the
            // two launches are the same.
            intent.putExtra("Agreement","Privacy");
            startActivity(intent);
        } else if (id == R.id.tv_agreement2) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, AgreementActivity.class);
            intent.putExtra("Agreement","User");
            startActivity(intent);
        }
    }
}
