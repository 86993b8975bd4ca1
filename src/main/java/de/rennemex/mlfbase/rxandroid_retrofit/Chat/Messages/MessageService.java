/*
 * Each method returns an unexecuted Retrofit Call that the caller must execute or enqueue. The
 * relative paths resolve against the base URL of the Retrofit instance that implements this
 * interface.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.MyMessagesData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Messages of the chat service; the survey service serves the same paths. Lists come newest first. */
public interface MessageService {

    /** All messages the user sent or received. */
    @GET("messages/my")
    Call<MyMessagesData> myMessages(@Query("apiKey") String apiKey, @Query("userId") String userId);

    /** The messages others sent to the user with an id above messageId. */
    @GET("messages/others")
    Call<OtherMessagesData> otherMessages(@Query("apiKey") String apiKey, @Query("userId") String userId, @Query("messageId") int messageId);

    /**
     * Sends the MessageBody as the request body, so apiKey travels inside it rather than as a
     * query parameter.
     */
    @POST("messages/create")
    Call<CreateMessageData> create(@Body MessageBody body);

    /**
     * Here the message id is a String query value, while otherMessages takes an int.
     */
    @GET("messages/get")
    Call<GetMessage> get(@Query("apiKey") String apiKey, @Query("messageId") String messageId);
}
