/*
 * Settings tab that shows who is logged in and routes taps to the profile, liked articles, support
 * and agreement screens. Each time the fragment resumes, it reads the saved session cookie from
 * the "user_info" preferences and asks the server for the user. The reply sets the header to the
 * user's name and avatar, or to a login prompt. The reply's code and message are kept in fields,
 * and onClick uses them. With code 200 the member entries open UserInfoActivity or
 * ZanListActivity; otherwise the header opens LoginActivity and the member rows toast the stored
 * message.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class SettingsFragment extends Fragment implements View.OnClickListener {
    public ImageView iv_head_img;
    public TextView tv_name;
    public TextView tv_role;
    public LinearLayout ll_user_info;
    public LinearLayout ll_collection_list;
    public LinearLayout ll_kefu;
    public LinearLayout ll_business;
    public TextView tv_agreement;
    public TextView tv_agreement2;
    public TextView tv_agreement3;

    /**
     * Reloaded from preferences in every onResume, so a login or logout done on another screen is
     * picked up when the user returns here.
     */
    public String cookie;
    public SharedPreferences sp;
    public User user;
    /**
     * Last code from fetchUser; it starts at 0, so until a reply arrives every login-gated tap is
     * treated as logged out.
     */
    public int code;
    /**
     * Server message from the last non-200 reply, shown when a member row is tapped while logged
     * out; null until such a reply arrives.
     */
    public String msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        iv_head_img = view.findViewById(R.id.iv_head_img);
        tv_name = view.findViewById(R.id.tv_name);
        tv_role = view.findViewById(R.id.tv_role);
        ll_user_info = view.findViewById(R.id.ll_user_info);
        ll_collection_list = view.findViewById(R.id.ll_collection_list);
        ll_kefu = view.findViewById(R.id.ll_kefu);
        ll_business = view.findViewById(R.id.ll_business);
        tv_agreement = view.findViewById(R.id.tv_agreement);
        tv_agreement2 = view.findViewById(R.id.tv_agreement2);
        tv_agreement3 = view.findViewById(R.id.tv_agreement3);

        // The avatar, name, role and user-info row all lead to the profile when logged in; the
        // first three send a logged-out user to login instead.
        iv_head_img.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_role.setOnClickListener(this);
        ll_user_info.setOnClickListener(this);
        ll_collection_list.setOnClickListener(this);
        ll_kefu.setOnClickListener(this);
        ll_business.setOnClickListener(this);
        tv_agreement.setOnClickListener(this);
        tv_agreement2.setOnClickListener(this);
        tv_agreement3.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read here rather than in onCreateView, so returning from the login or profile screens
        // refetches with the latest cookie.
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An empty string is sent when no cookie has been saved.
        cookie = sp.getString("Cookie", "");
        Log.i("TAG", "register: cookie loaded");

        fetchUser();
    }

    public void fetchUser() {
        String url = "http://app-server.example/ApiApp/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        CommonService service = retrofit.create(CommonService.class);
        Call<FetchUserData> call = service.fetchUser(cookie);
        call.enqueue(new Callback<FetchUserData>() {
            @Override
            public void onResponse(Call<FetchUserData> call, Response<FetchUserData> response) {
                FetchUserData rsp = response.body();
                // A missing body, as Retrofit gives for a non-2xx status, is handled as a failure.
                if (rsp == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // Stored in the field before branching so onClick can gate navigation on the
                // latest result.
                code = rsp.getCode();
                if (code == 200) {
                    FetchUserData.DataBean data = rsp.getData();
                    // Only the user name and avatar URL are used here; the other getters' results
                    // are discarded.
                    data.getAutograph();
                    data.getEmail();
                    String headImg = data.getHeadImg();
                    data.getMobile();
                    String userName = data.getUserName();
                    data.getRealName();
                    data.getSex();

                    tv_name.setText(userName);
                    tv_role.setText("已登录");
                    // Picasso loads the avatar asynchronously and sets it on the view when ready.
                    Picasso.get().load(headImg).into(iv_head_img);
                } else {
                    // Any non-200 code resets the header to the placeholder avatar and a login
                    // prompt, and keeps msg for later taps.
                    iv_head_img.setImageResource(R.drawable.ico_head_demo);
                    tv_name.setText("点击登录");
                    tv_role.setText("未登录");
                    msg = rsp.getMsg();
                }
            }

            @Override
            public void onFailure(Call<FetchUserData> call, Throwable t) {
                // Without a host activity there is no context to show the toast with.
                if (getActivity() == null) {
                    return;//已离开此页
                }
                Toast.makeText(getActivity(), "onFailure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_head_img) {
            Intent intent = new Intent();
            if (code == 200) {
                intent.setClass(getActivity(), UserInfoActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            startActivity(intent);
        } else if (id == R.id.tv_name) {
            Intent intent = new Intent();
            if (code == 200) {
                intent.setClass(getActivity(), UserInfoActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            startActivity(intent);
        } else if (id == R.id.tv_role) {
            Intent intent = new Intent();
            if (code == 200) {
                intent.setClass(getActivity(), UserInfoActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            startActivity(intent);
        } else if (id == R.id.ll_user_info) {
            if (code == 200) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.ll_collection_list) {
            if (code == 200) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ZanListActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.ll_kefu) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and removes the screens above
            // it; the boolean "msg" extra is passed along for it to read.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("msg", true);
            startActivity(intent);
        } else if (id == R.id.ll_business) {
            Toast.makeText(getActivity(), "功能开发中...", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.tv_agreement) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AgreementActivity.class);
            intent.putExtra("Agreement", "Privacy");
            startActivity(intent);
        } else if (id == R.id.tv_agreement2) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AgreementActivity.class);
            intent.putExtra("Agreement", "User");
            startActivity(intent);
        } else if (id == R.id.tv_agreement3) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AgreementActivity.class);
            intent.putExtra("Agreement", "Policy");
            startActivity(intent);
        }
    }
}
