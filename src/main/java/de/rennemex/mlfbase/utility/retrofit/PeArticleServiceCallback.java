/*
 * Callback contract for a PE article lookup: success hands over the parsed articles with the
 * okhttp Response, failure a ServiceException.
 */
package de.rennemex.mlfbase.utility.retrofit;

import com.google.gson.JsonArray;

import okhttp3.Response;

/**
 * Result of an asynchronous PE article service call. Both methods are called on a worker thread.
 */
public interface PeArticleServiceCallback {

    /**
     * The articles the service found; an empty array when it found none.
     */
    void success(JsonArray jsonArray, Response response);

    void failure(ServiceException exception);
}
