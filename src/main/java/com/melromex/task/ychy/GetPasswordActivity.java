/*
 * Drives the first step of a password reset: on creation it downloads a captcha image and keeps
 * the server's captcha id and session cookie, then checks the phone number before either starting
 * an SMS code request or moving on. The captcha id in codeUuid and the cookie saved to the
 * "user_info" preferences are both set only by a successful captcha fetch, and the next screen
 * relies on both. Tapping the captcha image fetches a new one and overwrites both values. The SMS
 * button starts a 60-second countdown on a Timer whose ticks are posted to the UI thread.
 */
package com.melromex.task.ychy;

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

import cn.smssdk.SMSSDK;

import com.melromex.task.ychy.bean.FetchCaptchaData;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One onClick handles all six clickable views by switching on the view id.
 */
public class GetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_phone,et_vercode,et_sms_code;
    public ImageView iv_vercode;
    public TextView tv_sms_code,tv_regis,tv_login,tv_next;
    /**
     * Filled from the input fields on every click; codeUuid instead comes from the captcha
     * response and stays null until a fetch succeeds.
     */
    public String phone,vercode,sms_code,username,password,codeUuid;
    /**
     * Seconds left on the SMS countdown, shown on the button and decremented once per Timer tick.
     */
    public int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_password);
        iv_back=findViewById(R.id.iv_back);
        et_phone=findViewById(R.id.et_phone);
        et_vercode=findViewById(R.id.et_vercode);
        iv_vercode=findViewById(R.id.iv_vercode);
        et_sms_code=findViewById(R.id.et_sms_code);
        tv_sms_code=findViewById(R.id.tv_sms_code);
        tv_regis=findViewById(R.id.tv_regis);
        tv_login=findViewById(R.id.tv_login);
        tv_next=findViewById(R.id.tv_next);
        iv_back.setOnClickListener(this);
        iv_vercode.setOnClickListener(this);
        tv_sms_code.setOnClickListener(this);
        tv_regis.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_next.setOnClickListener(this);

        // Loads the first captcha as soon as the screen opens, so codeUuid and the cookie exist
        // before the user can tap next.
        fetchCaptcha();
    }

    /**
     * Builds a fresh Retrofit client on each call and enqueues the request, so the result arrives
     * later in the callback and never blocks the caller.
     */
    public void fetchCaptcha() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        retrofit2.Call<FetchCaptchaData> fetchCaptcha = commonService.fetchCaptcha();
        fetchCaptcha.enqueue(new Callback<FetchCaptchaData>() {
            @Override
            public void onResponse(Call<FetchCaptchaData> call, Response<FetchCaptchaData> response) {
                FetchCaptchaData fetchCaptchaData = response.body();
                // An error HTTP status or an empty body gives a null body, which is sent to
                // onFailure so it shows the same toast as a network error.
                if (fetchCaptchaData == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("TAG", "onResponse: "+fetchCaptchaData);
                int code = fetchCaptchaData.getCode();
                Log.i("TAG", "onResponse: "+code);
                // 200 here is the code inside the JSON body, checked apart from the HTTP status;
                // any other value shows the server's message instead.
                if(code==200){
                    FetchCaptchaData.DataBean data = fetchCaptchaData.getData();
                    // Overwritten on every successful fetch, so after a refresh only the newest
                    // captcha id is sent on.
                    codeUuid = data.getCodeUuid();
                    String image = data.getImage();
                    Log.i("TAG", "onResponse: "+image);
                    Log.i("TAG", "onResponse: "+codeUuid);
                    // the image is a data URI; the Base64 payload follows the comma
                    String[] split = image.split(",");
                    Log.i("TAG", "onResponse: "+split);
                    // For a value shaped like "prefix,payload" this picks "payload"; a value with
                    // no comma has no index 1 and throws here.
                    String image1 = split[1];
                    Log.i("TAG", "onResponse: "+image1);
                    byte[] bytes = Base64.decode(image1, Base64.DEFAULT);
                    Log.i("TAG", "onResponse: "+bytes);
                    // decodeByteArray returns null for bytes that are not a decodable image, and
                    // the ImageView is then left empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Log.i("TAG", "onResponse: "+bitmap);
                    iv_vercode.setImageBitmap(bitmap);
                    // The session cookie from this response is saved so the reset request on the
                    // next screen can send it together with codeUuid.
                    String cookie = response.headers().get("set-cookie");
                    SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("Cookie",cookie);
                    // commit() writes synchronously, so the cookie is stored before the callback
                    // returns.
                    ed.commit();
                }else {
                    String msg = fetchCaptchaData.getMsg();
                    Toast.makeText(GetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FetchCaptchaData> call, Throwable t) {
                Toast.makeText(GetPasswordActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only handles the button's countdown state; the SMS request itself is sent by the caller
     * right after this returns.
     */
    public void getSmsCode(){
        count=60;
        // final so the anonymous task can stop the timer once the countdown ends.
        final  Timer timer=new Timer();
        TimerTask task =new TimerTask() {
            @Override
            public void run() {
                // Timer runs tasks on its own background thread, so view changes are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_sms_code.setClickable(false);
                        tv_sms_code.setBackgroundResource(R.drawable.bt_disabled);
                        // Each tick shows the current count and then lowers it, so the label goes
                        // 60, 59, … 0 across 61 ticks, about a minute.
                        tv_sms_code.setText("重新获取（ "+count+" ）");
                        // On the tick that shows 0 the button is restored: the task is cancelled,
                        // the timer thread stopped, and the label, click state and background
                        // reset.
                        if(count<=0){
                            // Inside the Runnable this resolves to the enclosing TimerTask's
                            // cancel(), since Runnable has no such method.
                            cancel();
                            timer.cancel();
                            tv_sms_code.setText("获取短信验证码");
                            tv_sms_code.setClickable(true);
                            tv_sms_code.setBackgroundResource(R.drawable.bt_small);
                        }
                        count--;
                    }
                });
            }
        };
        // Delay 0 makes the first tick, which disables the button, run straight away, then once
        // per 1000 ms.
        timer.schedule(task,0,1000);
    }

    @Override
    public void onClick(View v) {
        // All three inputs are read on every click, even for buttons that don't use them.
        phone=et_phone.getText().toString();
        vercode=et_vercode.getText().toString();
        sms_code=et_sms_code.getText().toString();
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_vercode) {
            fetchCaptcha();
        } else if (id == R.id.tv_sms_code || id == R.id.tv_next) {
            if(TextUtils.isEmpty(phone)){
                Toast.makeText(this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if(phone.length()!=11){
                Toast.makeText(this, "手机号长度不是11位", Toast.LENGTH_SHORT).show();
                return;
            }
            if(!TextHelper.IsPhone(phone)){
                Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (id == R.id.tv_sms_code) {
                getSmsCode();
                // Sent with country code "86"; trim() drops spaces around the number, which
                // already passed the length check untrimmed.
                SMSSDK.getVerificationCode("86", phone.trim());
                return;
            }
            // Only the next button needs the typed captcha; the SMS code field is not checked on
            // this path.
            if (TextUtils.isEmpty(vercode)) {
                Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes the phone, the typed captcha and the server's captcha id; the cookie goes
            // through the shared preferences instead.
            Intent intent=new Intent();
            intent.setClass(GetPasswordActivity.this,GetPasswordActivity2.class);
            intent.putExtra("phone",phone);
            intent.putExtra("captcha",vercode);
            intent.putExtra("codeUuid",codeUuid);
            startActivity(intent);
        } else if (id == R.id.tv_regis) {
            Intent intent=new Intent();
            intent.setClass(GetPasswordActivity.this,RegisterActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_login) {
            Intent intent=new Intent();
            intent.setClass(GetPasswordActivity.this,LoginActivity.class);
            startActivity(intent);
        }
    }
}
