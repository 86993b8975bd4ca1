// Stand-in server for the app's back ends, for runs and tests: the survey service of ask the expert
// (AskTheExpert/AskTheExpertDashboard module SurveyServiceUrl = "{{BASE}}/survey/"). It serves the
// messages/* paths of the chat service (see ChatHandler) and keeps the questions in memory; there
// are no logins. Header AppKey: the SurveyServiceAppKey of such a module. A question goes from any
// sender (the asking device) to the ArticleNumber of an article of such a module (else 404).
package de.rennemex.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SurveyHandler extends ChatHandler {
    private static final List<String> FEATURES = List.of("AskTheExpert", "AskTheExpertDashboard");

    SurveyHandler(StandInServer server) {
        super(server, "/survey/");
    }

    @Override
    protected Set<String> appKeys() {
        Set<String> keys = new HashSet<>();
        for (JsonElement element : data().modules()) {
            JsonObject module = element.getAsJsonObject();
            String key = string(module, "SurveyServiceAppKey");
            if (key != null && FEATURES.contains(string(module, "Feature"))) {
                keys.add(key);
            }
        }
        return keys;
    }

    @Override
    protected Set<String> receivers() {
        Set<String> ids = new HashSet<>();
        for (String feature : FEATURES) {
            ids.addAll(articleNumbers(feature, null));
        }
        return ids;
    }

    @Override
    protected boolean hasLogins() {
        return false;
    }

    @Override
    protected boolean maySend(String senderId) {
        return true;
    }
}
