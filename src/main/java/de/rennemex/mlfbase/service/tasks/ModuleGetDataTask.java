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
     * Returns the body re-serialized as a JSON object string, or null when the body can't be read
     * or isn't a JSON object.
     */
    public String getData(String URL, String apiKey) {

        Logger.Log("Service: Executing ModuleGetDataTask.execute() with URL: " + URL);

        //Service call
        Response response = RequestHelper.getInstance().getResponseFromUrl(URL, apiKey);

        // Only logs. A 404 body is still parsed, and a null response fails below and yields null.
        if (response == null || response.code() == 404) {
            Logger.LogError("Task failed.");
        }

        JsonObject object = null;
        try {
            Reader in = response.body().charStream();
            object = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }
}
