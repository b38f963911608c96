/*
 * Searches news by title and lists the results; tapping a row opens the details screen with that
 * record's id. onCreate runs a first search with the title from the launching intent, and the
 * search button repeats it with the typed text. Each search asks for page 1, up to 100 records,
 * sorted by "publish". The Retrofit callback replaces list and sets a fresh adapter over it, and
 * the row handler reads that same list by position.
 */
package com.melromex.task.ychy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melromex.task.ychy.bean.SearchNewsData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    public ImageView iv_back;
    public EditText et_search;
    public ImageButton ib_search;
    public ListView lv;
    /**
     * Starts empty and is replaced, not appended to, by each successful search, so row positions
     * always index the records on screen.
     */
    public List<SearchNewsData.DataBean.RecordsBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        iv_back = findViewById(R.id.iv_back);
        et_search = findViewById(R.id.et_search);
        ib_search = findViewById(R.id.ib_search);
        lv = findViewById(R.id.lv);

        iv_back.setOnClickListener(this);
        ib_search.setOnClickListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, NewsDetailsActivity.class);
                intent.putExtra("Id", list.get(position).getId());
                startActivity(intent);
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");

        // If the launching intent has no "title" extra, getStringExtra returns null and that null
        // is passed on to the service.
        searchNews(1, 100, title, "publish");
    }

    public void searchNews(int page, int limit, String title, String sort) {
        String url = "http://app-server.example/ApiApp/";
        // A new Retrofit client with a Gson converter is built for each search.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<SearchNewsData> call = service.searchNews(page, limit, title, sort);
        call.enqueue(new Callback<SearchNewsData>() {
            @Override
            public void onResponse(Call<SearchNewsData> call, Response<SearchNewsData> response) {
                SearchNewsData rsp = response.body();
                // Retrofit leaves the body null for a non-2xx status; that case is passed to
                // onFailure so it gets the same toast.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                int code = rsp.getCode();

                // Success is decided by the code inside the body, not the HTTP status; any other
                // code shows the server's msg and leaves the current list and adapter in place.
                if (code == 200) {
                    SearchNewsData.DataBean data = rsp.getData();
                    list = data.getRecords();
                    // An empty result still gets an adapter, so rows from a previous search are
                    // cleared from the screen.
                    if (list.size() == 0) {
                        Toast.makeText(SearchActivity.this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
                    }
                    SearchNewsAdapter adapter = new SearchNewsAdapter(SearchActivity.this, list);
                    lv.setAdapter(adapter);
                } else {
                    String msg = rsp.getMsg();
                    Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<SearchNewsData> call, Throwable t) {
                Toast.makeText(SearchActivity.this, "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ib_search) {
            String title = et_search.getText().toString();
            searchNews(1, 100, title, "publish");
        }
    }
}
