/*
 * Lists the articles the logged-in user has liked and opens an article's details when its row is
 * tapped. onCreate reads the session cookie from the "user_info" preferences once and requests the
 * liked list. The callback stores the records in list and sets an adapter over them, and the row
 * handler maps the tapped position back to a record id in that same list.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.ZanArticleListData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZanListActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public ListView lv_recipes_list;
    /**
     * Null until a successful reply; afterwards it holds the records the adapter shows, so row
     * positions line up with it.
     */
    public List<ZanArticleListData.DataBean.RecordsBean> list;

    public String cookie;
    public SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zan_list);
        iv_back = findViewById(R.id.iv_back);
        lv_recipes_list = findViewById(R.id.lv_recipes_list);

        iv_back.setOnClickListener(this);
        lv_recipes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ZanListActivity.this, NewsDetailsActivity.class);
                // The record id goes under the "Id" extra, the same key the search screen uses
                // when opening NewsDetailsActivity.
                intent.putExtra("Id", list.get(position).getId());
                startActivity(intent);
            }
        });

        sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Read only in onCreate, so the list reflects the cookie at launch and is not refetched on
        // resume.
        cookie = sp.getString("Cookie", "");

        zanArticleList();
    }

    public void zanArticleList() {
        Log.i("TAG", "fetchNewsDetails: cookie loaded");

        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<ZanArticleListData> call = service.zanArticleList(cookie);
        call.enqueue(new Callback<ZanArticleListData>() {
            @Override
            public void onResponse(Call<ZanArticleListData> call, Response<ZanArticleListData> response) {
                ZanArticleListData rsp = response.body();
                // A missing body is handled as a failure by calling onFailure directly.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                int code = rsp.getCode();
                // Success is the code in the body; any other code toasts the server's message and
                // leaves the list view as it was.
                if (code == 200) {
                    ZanArticleListData.DataBean data = rsp.getData();
                    list = data.getRecords();
                    // With no records no adapter is set, so the view stays empty and a toast says
                    // nothing has been liked yet.
                    if (list.size() == 0) {
                        Toast.makeText(ZanListActivity.this, "您还未点赞过文章", Toast.LENGTH_SHORT).show();
                    } else {
                        ZanArticleListAdapter adapter = new ZanArticleListAdapter(ZanListActivity.this, list);
                        lv_recipes_list.setAdapter(adapter);
                    }
                } else {
                    String msg = rsp.getMsg();
                    Toast.makeText(ZanListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ZanArticleListData> call, Throwable t) {
                Toast.makeText(ZanListActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }
}
