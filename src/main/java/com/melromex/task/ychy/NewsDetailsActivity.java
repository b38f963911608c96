/*
 * Article page with a like toggle. onCreate reads the article id and loads the details. Tapping
 * iv_shoucang calls zanArticle, which toggles the like on the server and, on success, reloads the
 * details so the icon follows the server's zan flag. Both requests send the session cookie from
 * the "user_info" preferences, or an empty string when none is saved.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.LoginByPasswordData;
import com.melromex.task.ychy.bean.NewsDetailsData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NewsDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back, iv_shoucang;
    public TextView tv_title, tv_content;
    /**
     * Article id from the "Id" extra, 0 when the extra is absent. Both requests use it.
     */
    public int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        iv_back = findViewById(R.id.iv_back);
        iv_shoucang = findViewById(R.id.iv_shoucang);
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);

        iv_back.setOnClickListener(this);
        iv_shoucang.setOnClickListener(this);

        // Must be read before fetchNewsDetails, which sends it as the id query.
        id = getIntent().getIntExtra("Id", 0);
        fetchNewsDetails();
    }

    /**
     * Loads the title, content and like state for id. It also serves as the refresh step after
     * each successful like toggle, so it may run many times while the screen is open.
     */
    public void fetchNewsDetails() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String cookie = sp.getString("Cookie", "");

        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<NewsDetailsData> call = service.fetchNewsDetails(cookie, id);
        call.enqueue(new Callback<NewsDetailsData>() {
            @Override
            public void onResponse(Call<NewsDetailsData> call, Response<NewsDetailsData> response) {
                NewsDetailsData rsp = response.body();
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // On code 200, all three views are set from one reply. Otherwise only the
                // backend's msg is shown, and whatever was displayed before stays.
                if (rsp.getCode() == 200) {
                    NewsDetailsData.DataBean data = rsp.getData();
                    tv_title.setText(data.getTitle());
                    tv_content.setText(data.getContent());
                    //是否已点赞
                    iv_shoucang.setImageResource(data.isZan() ? R.drawable.ico_shoucang_on : R.drawable.ico_shoucang_nm);
                } else {
                    Toast.makeText(NewsDetailsActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NewsDetailsData> call, Throwable t) {
                Toast.makeText(NewsDetailsActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //点赞 / 取消点赞
    public void zanArticle() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String cookie = sp.getString("Cookie", "");

        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        // The server decides whether this call likes or unlikes. The client sends only the cookie
        // and the id, never a desired state.
        Call<LoginByPasswordData> call = service.zanArticle(cookie, id);
        call.enqueue(new Callback<LoginByPasswordData>() {
            @Override
            public void onResponse(Call<LoginByPasswordData> call, Response<LoginByPasswordData> response) {
                LoginByPasswordData rsp = response.body();
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (rsp.getCode() == 200) {
                    Toast.makeText(NewsDetailsActivity.this, rsp.getData().getError(), Toast.LENGTH_SHORT).show();
                    // The icon is not flipped locally. A new details request refreshes it, so it
                    // always shows the state the server reports.
                    fetchNewsDetails();
                } else {
                    Toast.makeText(NewsDetailsActivity.this, rsp.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginByPasswordData> call, Throwable t) {
                Toast.makeText(NewsDetailsActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // This local id is the clicked view's id and hides the article id field. zanArticle still
        // reads the field.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_shoucang) {
            zanArticle();
        }
    }
}
