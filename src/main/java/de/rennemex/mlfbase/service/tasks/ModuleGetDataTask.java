package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

import java.io.Reader;

import okhttp3.Response;

/**
 * Loads module data from the given URL and returns it as a JSON string.
 */
public class ModuleGetDataTask {

    /**
     * Returns the body re-serialized as a JSON object string, or null when there is no answer, its
     * status is an error, or the body can't be read or isn't a JSON object.
     */
    public String getData(String URL, String apiKey) {

        Logger.Log("Service: Executing ModuleGetDataTask.execute() with URL: " + URL);

        //Service call
        Response response = RequestHelper.getInstance().getResponseFromUrl(URL, apiKey);

        // A missing response or an error status yields null.
        if (response == null || !response.isSuccessful()) {
            Logger.LogError("Task failed.");
            if (response != null) {
                response.close();
            }
            return null;
        }

        JsonObject object = null;
        try (Reader in = response.body().charStream()) {
            object = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }
}
