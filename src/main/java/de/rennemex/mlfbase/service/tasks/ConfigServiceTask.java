/*
 * Fetches the config from the config-service address it is given and writes the response body to
 * the CACHE_CONFIG cache, returning whether the call succeeded.
 */
package de.rennemex.mlfbase.service.tasks;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;

import java.io.IOException;

import okhttp3.Response;

/**
 * Loads the config from the config service and persists it to the cache.
 */
public class ConfigServiceTask {

    private final String ConfigServiceUrl;

    public ConfigServiceTask(String configServiceUrl) {
        this.ConfigServiceUrl = configServiceUrl;
    }

    public boolean execute() {
        String urlTemplate = "?AppName=APPNAME&AppVersion=APPVERSION&Os=Android";
        // The replace calls bind to urlTemplate before the concatenation, so the placeholders are
        // filled in only within the query string and ConfigServiceUrl is appended unchanged.
        String url = ConfigServiceUrl + urlTemplate
                .replace("APPNAME", App.getInstance().APIKey)
                .replace("APPVERSION", App.getInstance().Version);

        //Service call
        Response response = RequestHelper.getInstance().getResponseFromUrl(url);

        // No response or an error status leaves the cache untouched.
        if (response == null)
            return false;
        if (!response.isSuccessful()) {
            // An error response is closed before returning false, so the cache keeps its earlier
            // contents.
            response.close();
            return false;
        }

        try {
            // An IOException while reading the body is only logged, and the method still returns
            // true.
            FilePersister.getInstance().persistString(response != null ? response.body().string() : null, "CACHE_CONFIG");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

}
