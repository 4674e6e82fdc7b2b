/*
 * Declares the Retrofit endpoints of the app's backend, each returning a Call that does nothing
 * until it is executed or enqueued. Most calls send api_key and token headers, while login,
 * register and reset send only api_key, since they run before a token exists. Every method adds an
 * app_name header that defaults to the top-level appName, read at call time. POST methods marked
 * FormUrlEncoded send their Field values as a form body.
 */
package com.privira.dramakoreasubtitleindonesia.Retrofit

import com.privira.dramakoreasubtitleindonesia.Model.CommentResponse
import com.privira.dramakoreasubtitleindonesia.Model.DetailResponse
import com.privira.dramakoreasubtitleindonesia.Model.LoginResponse
import com.privira.dramakoreasubtitleindonesia.Model.PostResponse
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineResponse

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * A null page is left out of the query string, because Retrofit skips null Query values.
     */
    @GET("post/home")
    fun home(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Query("page") page: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<PostResponse>

    /**
     * Uses the same post/home path as home; only the added search query tells the two apart.
     */
    @GET("post/home")
    fun search(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Query("search") search: String,
        @Query("page") page: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<PostResponse>

    /**
     * post_id is put into the URL path, and Retrofit rejects a null Path value when the call is
     * built.
     */
    @GET("post/detail/{post_id}")
    fun detail(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Path("post_id") post_id: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<DetailResponse>

    @GET("post/category/{category}")
    fun category(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Path("category") category: String?,
        @Query("page") page: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<PostResponse>

    /**
     * Sends no body fields, so only the headers identify the caller.
     */
    @POST("tvonline")
    fun tvOnline(
        @Header("api_key") api_key: String,
        @Header("token") token: String?,
        @Header("app_name") app_name: String? = appName,
    ): Call<TvOnlineResponse>

    //Account

    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Header("api_key") api_key: String,

        @Field("id_token") id_token: String?,
        @Field("email") email: String? = "",
        @Field("password") password: String? = "",
        @Header("app_name") app_name: String? = appName,
    ): Call<LoginResponse>

    /**
     * Unset fields default to empty strings, so they are still sent as empty form values.
     */
    @FormUrlEncoded
    @POST("user/register")
    fun userRegister(
        @Header("api_key") api_key: String,
        @Field("email") email: String? = "",
        @Field("password") password: String? = "",
        @Field("name") name: String? = "",
        @Header("app_name") app_name: String? = appName,
    ): Call<LoginResponse>

    /**
     * Only the name field is sent; the token header picks which account is changed.
     */
    @FormUrlEncoded
    @POST("user/save")
    fun userUpdate(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Field("name") name: String? = "",
        @Header("app_name") app_name: String? = appName,
    ): Call<LoginResponse>

    /**
     * Needs no token, so it can run for a user who is signed out.
     */
    @FormUrlEncoded
    @POST("user/reset")
    fun resetPassword(
        @Header("api_key") api_key: String,
        @Field("email") email: String? = "",
        @Header("app_name") app_name: String? = appName,
    ): Call<LoginResponse>


    /**
     * comment_id is an optional query; when it is null it is omitted.
     */
    @GET("comment/post/{post_id}")
    fun comment(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Path("post_id") post_id: Int?,
        @Query("comment_id") comment_id: Int?,
        @Query("page") page: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<CommentResponse>

    /**
     * comment_id goes out as a form field; Retrofit leaves out a null Field value.
     */
    @FormUrlEncoded
    @POST("comment/save")
    fun commentSave(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Field("post_id") post_id: Int?,
        @Field("comment") comment: String?,
        @Field("comment_id") comment_id: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<CommentResponse>

    /**
     * Replies with the same DetailResponse type as detail rather than a separate result type.
     */
    @FormUrlEncoded
    @POST("favorite/save")
    fun favorite(
        @Header("api_key") api_key: String?,
        @Header("token") token: String?,

        @Field("post_id") post_id: Int?,
        @Header("app_name") app_name: String? = appName,
    ): Call<DetailResponse>
}
