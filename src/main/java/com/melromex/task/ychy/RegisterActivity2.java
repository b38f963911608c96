/*
 * Runs the second step of registration: it asks for a phone number, an image captcha and an SMS
 * code, then sends the account built from the first step's username and password to a remote API.
 * onCreate reads the two extras, starts fetchCaptcha and registers an SMSSDK EventHandler, which
 * onDestroy unregisters. fetchCaptcha fills codeUuid, shows the captcha bitmap and saves the
 * server's set-cookie header in the "user_info" preferences. register later reads that cookie and
 * codeUuid, so a captcha must have loaded first. Only the handler's successful SMS verification
 * event calls register.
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

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.melromex.task.ychy.bean.FetchCaptchaData;
import com.melromex.task.ychy.bean.RegisterData;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterActivity2 extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back, iv_vercode;
    public EditText et_phone, et_sms_code, et_vercode;
    public TextView tv_sms_code, tv_sb_code, tv_getpass, tv_login, tv_prev, tv_ok;

    /**
     * phone, vercode and sms_code are refreshed from the input fields at the start of every click,
     * so register sends what the fields held at the last click.
     */
    public String username, password, phone, vercode, sms_code;
    /**
     * Set by fetchCaptcha and sent with register. It stays null until a captcha response with code
     * 200 arrives.
     */
    public String codeUuid;
    /**
     * Seconds left in the SMS resend countdown, shared across the timer ticks of getSmsCode.
     */
    public int count;
    /**
     * Kept in a field so that onDestroy unregisters the same instance.
     */
    public EventHandler eventHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        iv_back = findViewById(R.id.iv_back);
        et_phone = findViewById(R.id.et_phone);
        et_vercode = findViewById(R.id.et_vercode);
        iv_vercode = findViewById(R.id.iv_vercode);
        et_sms_code = findViewById(R.id.et_sms_code);
        tv_sms_code = findViewById(R.id.tv_sms_code);
        tv_sb_code = findViewById(R.id.tv_sb_code);
        tv_getpass = findViewById(R.id.tv_getpass);
        tv_login = findViewById(R.id.tv_login);
        tv_prev = findViewById(R.id.tv_prev);
        tv_ok = findViewById(R.id.tv_ok);

        iv_back.setOnClickListener(this);
        iv_vercode.setOnClickListener(this);
        tv_sms_code.setOnClickListener(this);
        tv_getpass.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_prev.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        password = intent.getStringExtra("password");

        // Loads the first captcha right away; tapping iv_vercode loads a new one.
        fetchCaptcha();

        SMSSDK.registerEventHandler(eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                super.afterEvent(event, result, data);
                // Results from afterEvent are moved to the UI thread before they show toasts or
                // start register.
                RegisterActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A completed code submission is the only path that calls register, and a
                        // failed one shows an error toast. Event types other than the ones checked
                        // here are ignored.
                        if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                RegisterActivity2.this.register();
                            } else {
                                Toast.makeText(RegisterActivity2.this, "短信验证码错误", Toast.LENGTH_SHORT).show();
                            }
                        } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
                            //已发送验证码
                            Toast.makeText(RegisterActivity2.this, "短信验证码已发送", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the SDK would keep holding the handler, and through it this finished
        // activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }

    /**
     * Posts the registration form asynchronously. A reply with code 200 shows the server's
     * data.error text and opens LoginActivity; any other code shows body.msg.
     */
    public void register() {
        String path = "http://api.example/ApiApp/";
        SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // This is the cookie saved by fetchCaptcha. It defaults to an empty string if no captcha
        // response has been stored yet.
        String Cookie = shared.getString("Cookie", "");

        // Each call builds a new Retrofit instance, and Gson maps the JSON reply to RegisterData.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(path)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        CommonService service = retrofit.create(CommonService.class);
        // The username fills two parameters and the password fills two, alongside codeUuid, the
        // phone and the typed captcha text, in the order that CommonService.register declares
        // them.
        Call<RegisterData> call = service.register(Cookie, codeUuid, username, username, phone, password, password, vercode);
        call.enqueue(new Callback<RegisterData>() {
            @Override
            public void onResponse(Call<RegisterData> call, Response<RegisterData> response) {
                RegisterData body = response.body();
                // Retrofit gives no body for a non-2xx status, so that case is wrapped in
                // HttpException and handed to onFailure, and both paths show the same toast.
                if (body == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                int code = body.getCode();
                if (code == 200) {
                    String error = body.getData().getError();
                    Toast.makeText(RegisterActivity2.this, error, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(RegisterActivity2.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    String msg = body.getMsg();
                    Toast.makeText(RegisterActivity2.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RegisterData> call, Throwable t) {
                Toast.makeText(RegisterActivity2.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests a new image captcha. On success it stores codeUuid, shows the image and saves the
     * session cookie, so that a later register call matches this captcha.
     */
    public void fetchCaptcha() {
        String path = "http://api.example/ApiApp/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(path)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        CommonService service = retrofit.create(CommonService.class);
        retrofit2.Call<FetchCaptchaData> call = service.fetchCaptcha();
        call.enqueue(new Callback<FetchCaptchaData>() {
            @Override
            public void onResponse(Call<FetchCaptchaData> call, Response<FetchCaptchaData> response) {
                FetchCaptchaData body = response.body();
                if (body == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.i("TAG", "onResponse: " + body);
                int code = body.getCode();
                Log.i("TAG", "onResponse: " + code);
                if (code == 200) {
                    FetchCaptchaData.DataBean data = body.getData();
                    codeUuid = data.getCodeUuid();
                    String image = data.getImage();
                    Log.i("TAG", "onResponse: " + image);
                    Log.i("TAG", "onResponse: " + codeUuid);
                    // The image arrives as a comma-separated string, and its second part is taken
                    // as the Base64 payload; for example "header,AAAA" gives "AAAA". A string with
                    // no comma makes split[1] throw.
                    String[] split = image.split(",");
                    Log.i("TAG", "onResponse: " + split);
                    String s = split[1];
                    Log.i("TAG", "onResponse: " + s);
                    byte[] decode = Base64.decode(s, Base64.DEFAULT);
                    Log.i("TAG", "onResponse: " + decode);
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                    Log.i("TAG", "onResponse: " + bitmap);
                    iv_vercode.setImageBitmap(bitmap);
                    // The cookie from this response links the captcha to the server session. It
                    // replaces any earlier value and is written synchronously by commit.
                    String Cookie = response.headers().get("set-cookie");
                    SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();//获取编辑器
                    editor.putString("Cookie", Cookie);
                    editor.commit();//提交修改
                } else {
                    String msg = body.getMsg();
                    Toast.makeText(RegisterActivity2.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FetchCaptchaData> call, Throwable t) {
                Toast.makeText(RegisterActivity2.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts a countdown that ticks once a second, disables tv_sms_code and labels it with the
     * seconds left, then restores the button when the count runs out.
     */
    public void getSmsCode() {
        // Resets the shared counter before the first tick, which fires immediately because the
        // delay is 0.
        count = 60;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                RegisterActivity2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling and restyling run on every tick, including the first, so the
                        // button is locked from the moment the countdown starts.
                        tv_sms_code.setClickable(false);
                        tv_sms_code.setBackgroundResource(R.drawable.bt_disabled);
                        tv_sms_code.setText("重新获取（ " + count + " ）");
                        // Worked trace: the ticks show 60, 59, … 1; at count 0 the label is set
                        // and then at once replaced by the original text, and the button is
                        // enabled again. count then drops to -1, giving 61 ticks in all.
                        if (count <= 0) {
                            // Inside this Runnable, cancel() resolves to the enclosing TimerTask's
                            // cancel, which stops further runs; timer.cancel() then ends the
                            // Timer's thread.
                            cancel();//取消当前定时任务
                            timer.cancel();//销毁当前定时器的timer对象，避免timer被多次调用
                            tv_sms_code.setText("获取短信验证码");
                            tv_sms_code.setClickable(true);//设置可点击
                            tv_sms_code.setBackgroundResource(R.drawable.bt_small);
                        }
                        count--;
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // These are read on every click, so the validation branches and any later register call
        // see the current input.
        phone = et_phone.getText().toString();
        vercode = et_vercode.getText().toString();
        sms_code = et_sms_code.getText().toString();
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_vercode) {
            fetchCaptcha();
        } else if (id == R.id.tv_sms_code) {
            // Checks in order: phone not empty, exactly 11 characters, TextHelper.IsPhone, then
            // captcha text not empty. The first failure shows a toast and returns.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(RegisterActivity2.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.length() != 11) {
                Toast.makeText(RegisterActivity2.this, "手机号长度不是11位", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextHelper.IsPhone(phone)) {
                Toast.makeText(RegisterActivity2.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(vercode)) {
                Toast.makeText(RegisterActivity2.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            // The countdown starts before the SDK request, so the button is locked even if that
            // request later fails.
            getSmsCode();
            //发送验证码
            SMSSDK.getVerificationCode("86", phone.trim());
        } else if (id == R.id.tv_getpass) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity2.this, GetPasswordActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_login) {
            Intent intent = new Intent();
            intent.setClass(RegisterActivity2.this, LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.tv_prev) {
            // Finishes this screen and returns to the previous one in the back stack.
            finish();
        } else if (id == R.id.tv_ok) {
            // Repeats the tv_sms_code checks before submitting. The verification result arrives
            // through the EventHandler registered in onCreate.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(RegisterActivity2.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.length() != 11) {
                Toast.makeText(RegisterActivity2.this, "手机号长度不是11位", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextHelper.IsPhone(phone)) {
                Toast.makeText(RegisterActivity2.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(vercode)) {
                Toast.makeText(RegisterActivity2.this, "请填写验证码", Toast.LENGTH_SHORT).show();
                return;
            }
            //校验短信验证码, 通过后由 EventHandler 执行注册操作
            SMSSDK.submitVerificationCode("86", phone, sms_code);
        }
    }
}
