/*
 * Shows the home list: when its view is created it loads the news records into the ListView and,
 * until the user has agreed, loads the privacy text and shows it in a dialog. The agreement is
 * stored as "isAgree" in the "user_info" preferences, and only the dialog's confirm button sets
 * it. Tapping a row opens the details screen with that record's id, and the search button passes
 * the typed title to the search screen. Each network callback first checks getActivity() because
 * the fragment may be detached by the time a reply arrives.
 */
package com.melromex.task.ychy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melromex.task.ychy.bean.FetchNewsData;
import com.melromex.task.ychy.bean.PrivacyData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeFragment extends Fragment implements View.OnClickListener {
    public EditText et_search;
    public ImageButton ib_search;
    public ListView lv;
    /**
     * Set only when fetchNews succeeds, and the adapter is built from this same list, so row
     * positions index straight into it.
     */
    public List<FetchNewsData.DataBean.RecordsBean> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_home,container,false);
        et_search=view.findViewById(R.id.et_search);
        ib_search=view.findViewById(R.id.ib_search);
        lv=view.findViewById(R.id.lv);
        ib_search.setOnClickListener(this);
        // Rows exist only once the adapter is set, which happens together with filling list, so
        // list is non-null whenever a row can be clicked.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int id2 = list.get(position).getId();

                Intent intent=new Intent();
                intent.setClass(getActivity(),NewsDetailsActivity.class);
                intent.putExtra("Id",id2);
                startActivity(intent);
            }
        });
        // Both requests are enqueued here, so their replies can arrive in either order after the
        // view has been returned.
        fetchNews();
        //首次启动时弹出隐私政策, 直到点击同意
        if (!getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isAgree", false)) {
            privacyPolicy();
        }
        return view;
    }


    /**
     * A failed or non-200 reply shows only a toast, and isAgree stays false, so the dialog is
     * tried again next time.
     */
    public void privacyPolicy() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        Call<PrivacyData> privacyPolicy = commonService.privacyPolicy();
        privacyPolicy.enqueue(new Callback<PrivacyData>() {
            @Override
            public void onResponse(Call<PrivacyData> call, Response<PrivacyData> response) {
                // Past this point the code needs a Context; returning here leaves isAgree unset.
                if (getActivity() == null) {
                    return;//已离开首页, 下次打开首页时再弹出
                }
                PrivacyData privacyData = response.body();
                if (privacyData == null) {
                    // Routing a null body to onFailure reuses its detached check and its toast.
                    onFailure(call, new HttpException(response));
                    return;
                }
                int code = privacyData.getCode();
                if(code==200){
                    PrivacyData.DataBean data = privacyData.getData();
                    String content = data.getContent();
                    showDialog(content);
                }else {
                    String msg = privacyData.getMsg();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PrivacyData> call, Throwable t) {
                if (getActivity() == null) {
                    return;//已离开首页
                }
                Toast.makeText(getActivity(), "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the adapter with a new one each time it succeeds, rather than appending rows.
     */
    public void fetchNews() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://test.example/ApiApp/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        CommonService commonService = retrofit.create(CommonService.class);
        Call<FetchNewsData> fetchNewsDataCall = commonService.fetchNews();
        fetchNewsDataCall.enqueue(new Callback<FetchNewsData>() {
            @Override
            public void onResponse(Call<FetchNewsData> call, Response<FetchNewsData> response) {
                if (getActivity() == null) {
                    return;//已离开首页
                }
                FetchNewsData fetchNewsData = response.body();
                if (fetchNewsData == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                int code = fetchNewsData.getCode();
                if(code==200){
                    FetchNewsData.DataBean data = fetchNewsData.getData();
                    // The records are kept in the field so the item click listener can look up ids
                    // by position.
                    list = data.getRecords();
                    FetchNewsAdapter adapter=new FetchNewsAdapter(getActivity(), list);
                    lv.setAdapter(adapter);
                }else {
                    String msg = fetchNewsData.getMsg();
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FetchNewsData> call, Throwable t) {
                if (getActivity() == null) {
                    return;//已离开首页
                }
                Toast.makeText(getActivity(), "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The dialog is built with getActivity() after the callbacks have checked it is non-null.
     */
    private void showDialog(String content) {
        View view_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.privacy_policy, null, false);
        TextView tv_content = view_dialog.findViewById(R.id.tv_content);
        TextView tv_sure = view_dialog.findViewById(R.id.tv_sure);
        tv_content.setText(content);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view_dialog)
                .show();
        // size the dialog relative to the screen
        DisplayMetrics dm=new DisplayMetrics();
        // Sizes come from the activity's display metrics, so the dialog follows the screen's pixel
        // size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The size is set after show(), so it replaces the size the window got when it was shown.
        WindowManager.LayoutParams layoutParams= dialog.getWindow().getAttributes();
        // For a 1080×2340 screen this gives 1080*4/5 = 864 px wide and 2340*2/3 = 1560 px high,
        // with integer division dropping any remainder.
        layoutParams.width=dm.widthPixels*4/5;
        layoutParams.height=dm.heightPixels*2/3;
        dialog.getWindow().setAttributes(layoutParams);
        // Only this button records agreement; closing the dialog any other way leaves isAgree
        // false.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() saves the flag synchronously before the dialog closes.
                getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isAgree", true).commit();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_search) {
            // The title is passed as typed, including an empty string, and the search screen
            // decides what to do with it.
            String title = et_search.getText().toString();
            Intent intent=new Intent();
            intent.setClass(getActivity(),SearchActivity.class);
            intent.putExtra("title",title);
            startActivity(intent);
        }
    }
}
