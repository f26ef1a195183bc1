/*
 * Declares the Retrofit endpoints the app calls: content lookups such as brands, years, magazines,
 * news, ads, listings, e-books, search, config and rules, plus member account actions, a
 * transaction report and a product feed. Each method only describes a request. Retrofit builds the
 * implementation, and the returned Call does nothing until the caller executes or enqueues it,
 * once per Call. Paths without a scheme resolve against the base URL given to the Retrofit
 * builder, while a full address in an annotation replaces that base. Six content calls send the
 * same iduser and idguest pair as form fields.
 */
package com.norlerex.woc.z_service

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url
import th.co.mirilix.woc.z_model.Gson_Param_Ads
import th.co.mirilix.woc.z_model.Gson_Param_Brand
import th.co.mirilix.woc.z_model.Gson_Param_Config
import th.co.mirilix.woc.z_model.Gson_Param_Explore
import th.co.mirilix.woc.z_model.Gson_Param_Forgot
import th.co.mirilix.woc.z_model.Gson_Param_List
import th.co.mirilix.woc.z_model.Gson_Param_Magazine
import th.co.mirilix.woc.z_model.Gson_Param_News
import th.co.mirilix.woc.z_model.Gson_Param_Payment
import th.co.mirilix.woc.z_model.Gson_Param_Product
import th.co.mirilix.woc.z_model.Gson_Param_Rules
import th.co.mirilix.woc.z_model.Gson_Param_User
import th.co.mirilix.woc.z_model.Gson_Param_Year

interface iService {

    // Brand
    @GET("twoc/brand")
    fun getBrand() : Call<Gson_Param_Brand>

    // Year
    @GET("twoc/year")
    fun getYear() : Call<Gson_Param_Year>

    // Magazine
    @GET("twoc")
    fun getMagazine() : Call<Gson_Param_Magazine>

    // News
    @FormUrlEncoded
    @POST("https://member-api.example/api/model/")
    fun getNews(@Field("iduser") iduser: String,
                @Field("idguest") idguest: String,
                @Field("action") action: String,
                @Field("sec") sec: String,
                @Field("pageno") pageno: Int) : Call<Gson_Param_News>

    // News Explore
    @FormUrlEncoded
    @POST("twoc/explore")
    fun getExplore(@Field("iduser") iduser: String,
                   @Field("idguest") idguest: String) : Call<Gson_Param_Explore>

    // Ads
    @FormUrlEncoded
    @POST("twoc/ads")
    fun getAds(@Field("iduser") iduser: String,
               @Field("idguest") idguest: String) : Call<Gson_Param_Ads>

    // List
    @FormUrlEncoded
    @POST
    fun getList(@Field("iduser") iduser: String,
                @Field("idguest") idguest: String, @Url url: String) : Call<Gson_Param_List>

    // E-Book
    @FormUrlEncoded
    @POST("twoc/{action}/{id}")
    fun getEbook(@Field("iduser") iduser: String,
                 @Field("idguest") idguest: String,
                 @Path("action") action: String,
                 @Path("id") id: String) : Call<Gson_Param_List>

    // Search
    @FormUrlEncoded
    @POST("twoc/search")
    fun getSearchResult(@Field("iduser") iduser: String,
                        @Field("idguest") idguest: String,
                        @Field("brand") idbrand: String,
                        @Field("year_from") yearFrom: String,
                        @Field("year_to") yearTo: String,
                        @Field("keyword") keyword: String,
                        @Field("pageno") pageno: Int,
                        @Field("sort_order") sort_order: String,
                        @Field("sort_by") sort_by: String) : Call<Gson_Param_List>

    // Config
    @GET("twoc/config")
    fun getConfig() : Call<Gson_Param_Config>

    // Rules
    @GET("twoc/rules")
    fun getRules() : Call<Gson_Param_Rules>

    // View User
    @FormUrlEncoded
    @POST("https://www.member-api.example/api/member/")
    fun viewUser(@Field("sid") id: String,
                 @Field("ac") ac: String,
                 @Field("os") os: String,
                 @Field("refmag") refmag: String
                 ) : Call<Gson_Param_User>

    // Update User
    @FormUrlEncoded
    @POST("https://www.member-api.example/api/member/")
    fun updateUser(@Field("sid") id: String,
                   @Field("gender") gender: String,
                   @Field("first_name") first_name: String,
                   @Field("last_name") last_name: String,
                   @Field("email") email: String,
                   @Field("birthdate") birthdate: String,
                   @Field("mobile") mobile: String,
                   @Field("ac") ac: String,
                   @Field("os") os: String
                   ) : Call<Gson_Param_User>

    // Edit User
    @Multipart
    @POST("https://www.member-api.example/api/member/")
    fun editUser(
                 @Part("sid") id: RequestBody,
                 @Part pic: MultipartBody.Part,
                 @Part("first_name") first_name: RequestBody,
                 @Part("last_name") last_name: RequestBody,
                 @Part("gender") gender: RequestBody,
                 @Part("mobile") mobile: RequestBody,
                 @Part("addr1") address: RequestBody,
                 @Part("addr_sub_district") subDistrict: RequestBody,
                 @Part("addr_district") district: RequestBody,
                 @Part("addr_province") province: RequestBody,
                 @Part("addr_zip") postolCode: RequestBody,
                 @Part("addr_country") country: RequestBody,
                 @Part("ac") ac: RequestBody,
                 @Part("os") os: RequestBody
                 ) : Call<Gson_Param_User>

    // Edit User
    @Multipart
    @POST("https://www.member-api.example/api/member/")
    fun editUser(
            @Part("sid") id: RequestBody,
            @Part("first_name") first_name: RequestBody,
            @Part("last_name") last_name: RequestBody,
            @Part("gender") gender: RequestBody,
            @Part("mobile") mobile: RequestBody,
            @Part("addr1") address: RequestBody,
            @Part("addr_sub_district") subDistrict: RequestBody,
            @Part("addr_district") district: RequestBody,
            @Part("addr_province") province: RequestBody,
            @Part("addr_zip") postolCode: RequestBody,
            @Part("addr_country") country: RequestBody,
            @Part("ac") ac: RequestBody,
            @Part("os") os: RequestBody
    ) : Call<Gson_Param_User>

    // Forgot Password
    @FormUrlEncoded
    @POST("https://www.member-api.example/api/member/")
    fun forgotPassword(@Field("email") id: String,
                   @Field("ac") ac: String
    ) : Call<Gson_Param_Forgot>

    // Generate User
    @FormUrlEncoded
    @POST("https://www.member-api.example/api/member/")
    fun genUser(@Field("mid") id: String,
                @Field("first_name") first_name: String,
                @Field("last_name") last_name: String,
                @Field("email") email: String,
                @Field("birthdate") birthdate: String,
                @Field("image_url") picture: String,
                @Field("psw") password: String,
                @Field("type") type: String,
                @Field("mobile") mobile: String,
                @Field("ac") ac: String,
                @Field("token_gcm") token_gcm: String,
                @Field("os") os: String,
                @Field("refmag") refmag: String
                ) : Call<Gson_Param_User>

    // Send Success Transaction
    @FormUrlEncoded
    @POST("https://www.member-api.example/api/member/")
    fun sendSuccessTransaction(@Field("os") os: String,
                @Field("magazine") magazine: String,
                @Field("ac") ac: String,
                @Field("iduser") iduser: String,
                @Field("callback ") originalJson: String
                ) : Call<Gson_Param_Payment>

    // Product List
    @GET("https://www.product-feed.example/wp-content/croncache/json_product.json")
    fun getProductList() : Call<Gson_Param_Product>


}
