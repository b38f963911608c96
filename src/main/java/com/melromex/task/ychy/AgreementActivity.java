/*
 * Shows one of three agreement texts. onCreate picks a title from the "Agreement" intent extra and
 * passes the same value to agreement, which fetches the text from the backend and fills tv_content
 * when the reply arrives. The back arrow closes the screen.
 */
package com.melromex.task.ychy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.PrivacyData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class AgreementActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public TextView tv_title, tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        iv_back.setOnClickListener(this);

        //Privacy, User 或 Policy
        String type = getIntent().getStringExtra("Agreement");
        // "Privacy" and "User" each get their own title. Any other value, including a missing
        // extra, shows "隐私政策", and the raw value is still sent to the server unchanged.
        if ("Privacy".equals(type)) {
            tv_title.setText("隐私协议");
        } else if ("User".equals(type)) {
            tv_title.setText("用户协议");
        } else {
            tv_title.setText("隐私政策");
        }
        agreement(type);
    }

    public void agreement(String type) {
        String url = "http://app-server.example/ApiApp/";
        // A new Retrofit client is built on every call, so nothing here is shared with other
        // screens.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<PrivacyData> call = service.agreement(type);
        // The request runs asynchronously, so tv_content stays empty until onResponse sets it. On
        // Android, Retrofit delivers these callbacks on the main thread, which is why the views
        // can be touched directly.
        call.enqueue(new Callback<PrivacyData>() {
            @Override
            public void onResponse(Call<PrivacyData> call, Response<PrivacyData> response) {
                PrivacyData rsp = response.body();
                // Retrofit leaves body null when the HTTP status is not successful or the body is
                // empty. That case is routed into onFailure, so it shows the same "onFailure"
                // toast as a network error.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Code 200 means success. Any other code shows the backend's msg and leaves the
                // content empty.
                if (rsp.getCode() == 200) {
                    tv_content.setText(rsp.getData().getContent());
                } else {
                    Toast.makeText(AgreementActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PrivacyData> call, Throwable t) {
                Toast.makeText(AgreementActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
