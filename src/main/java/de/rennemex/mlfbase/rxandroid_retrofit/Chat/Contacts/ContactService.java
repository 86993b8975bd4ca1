/*
 * Retrofit interface for the chat contact endpoints. create, relocate and dismiss all post the
 * same ContactBody. Every call returns the raw response body, so callers must judge the outcome by
 * the status code themselves.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Logins of contacts at the chat service. create answers 201 for a first login, 200 for a known
 * one and 922 when the contact is logged in on another device.
 */
public interface ContactService {

    @POST("contacts/create")
    Call<ResponseBody> create(@Body ContactBody body);

    @POST("contacts/relocate")
    Call<ResponseBody> relocate(@Body ContactBody body);

    @POST("contacts/dismiss")
    Call<ResponseBody> dismiss(@Body ContactBody body);

    /** 200 when the contact is logged in on some device. */
    @GET("contacts/available")
    Call<ResponseBody> isAvailable(@Query("apiKey") String apiKey, @Query("userId") String userId);
}
