/*
 * Retrofit description of the backend. Each method maps to one relative path under the base
 * address the caller supplies, and Gson turns the JSON reply into the matching BaseData subclass.
 * Methods that take a Cookie header send the session saved by the app. The captcha-checked forms
 * also send back the codeUuid that came with the captcha. Write calls that return only a status
 * share LoginByPasswordData, whose data holds a single text.
 */
package com.melromex.task.ychy;

import com.melromex.task.ychy.bean.FetchCaptchaData;
import com.melromex.task.ychy.bean.FetchNewsData;
import com.melromex.task.ychy.bean.FetchUserData;
import com.melromex.task.ychy.bean.LoginByPasswordData;
import com.melromex.task.ychy.bean.NewsDetailsData;
import com.melromex.task.ychy.bean.PrivacyData;
import com.melromex.task.ychy.bean.RegisterData;
import com.melromex.task.ychy.bean.SearchNewsData;
import com.melromex.task.ychy.bean.ZanArticleListData;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * 后台接口，每个应答都是 {"code":200,"msg":"…","data":{…}}；会话由 fetchCaptcha 的 Set-Cookie 给出，以 Cookie 头带回
 */
public interface CommonService {
    //图形验证码, 同时开启新会话
    @GET("captcha")
    Call<FetchCaptchaData> fetchCaptcha();

    @FormUrlEncoded
    @POST("login")
    Call<LoginByPasswordData> loginByPassword(@Header("Cookie") String cookie, @Field("codeUuid") String codeUuid,
                                              @Field("account") String account, @Field("password") String password,
                                              @Field("captcha") String captcha);

    /**
     * Both password and rePassword go to the server here, whereas modifyPassword sends only the
     * old and the new password.
     */
    @FormUrlEncoded
    @POST("register")
    Call<RegisterData> register(@Header("Cookie") String cookie, @Field("codeUuid") String codeUuid,
                                @Field("userName") String userName, @Field("nickName") String nickName,
                                @Field("mobile") String mobile, @Field("password") String password,
                                @Field("rePassword") String rePassword, @Field("captcha") String captcha);

    /**
     * Carries the same captcha and credential fields as loginByPassword, plus an integer type.
     */
    @FormUrlEncoded
    @POST("accountCancellation")
    Call<LoginByPasswordData> accountCancellation(@Header("Cookie") String cookie, @Field("codeUuid") String codeUuid,
                                                  @Field("account") String account, @Field("password") String password,
                                                  @Field("captcha") String captcha, @Field("type") int type);

    @FormUrlEncoded
    @POST("resetPassword")
    Call<LoginByPasswordData> resetPassword(@Header("Cookie") String cookie, @Field("codeUuid") String codeUuid,
                                            @Field("mobile") String mobile, @Field("captcha") String captcha,
                                            @Field("password") String password, @Field("rePassword") String rePassword);

    @GET("privacyPolicy")
    Call<PrivacyData> privacyPolicy();

    //type: Privacy, User 或 Policy
    @GET("agreement")
    Call<PrivacyData> agreement(@Query("type") String type);

    /**
     * fetchNews and searchNews send no cookie. searchNews pages with page and limit, and filters
     * by title with a sort order.
     */
    @GET("news")
    Call<FetchNewsData> fetchNews();

    @GET("news/search")
    Call<SearchNewsData> searchNews(@Query("page") int page, @Query("limit") int limit,
                                    @Query("title") String title, @Query("sort") String sort);

    @GET("news/details")
    Call<NewsDetailsData> fetchNewsDetails(@Header("Cookie") String cookie, @Query("id") int id);

    //点赞或取消点赞
    @FormUrlEncoded
    @POST("news/zan")
    Call<LoginByPasswordData> zanArticle(@Header("Cookie") String cookie, @Field("id") int id);

    @GET("news/zanList")
    Call<ZanArticleListData> zanArticleList(@Header("Cookie") String cookie);

    @GET("user")
    Call<FetchUserData> fetchUser(@Header("Cookie") String cookie);

    /**
     * Multipart upload whose single part is built by the caller, which names it "file".
     */
    @Multipart
    @POST("user/head")
    Call<LoginByPasswordData> modifyHead(@Header("Cookie") String cookie, @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("user/nickname")
    Call<LoginByPasswordData> modifyNickname(@Header("Cookie") String cookie, @Field("nickName") String nickName);

    @FormUrlEncoded
    @POST("user/phone")
    Call<LoginByPasswordData> modifyPhone(@Header("Cookie") String cookie, @Field("mobile") String mobile);

    @FormUrlEncoded
    @POST("user/email")
    Call<LoginByPasswordData> modifyEmail(@Header("Cookie") String cookie, @Field("email") String email);

    /**
     * Unlike the other user/ edits, this one sends two fields: the old password and the new one.
     */
    @FormUrlEncoded
    @POST("user/password")
    Call<LoginByPasswordData> modifyPassword(@Header("Cookie") String cookie, @Field("oldPassword") String oldPassword,
                                             @Field("password") String password);
}
