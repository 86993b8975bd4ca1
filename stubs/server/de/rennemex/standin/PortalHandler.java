// Stand-in server for the app's back ends, for runs and tests: the mobile portal, where a device
// registers its push token. It is a custom API of the app's mobile service (App module
// AzureServiceUrl = "{{BASE}}/azure"; header X-ZUMO-APPLICATION = AzureServiceKey, else 401):
//   POST /azure/api/registerdevice {"App","Token","Os","AppVersion","Udid","UserGuid","ContentGroup"}
//        -> {"Result":"OK"}; an unknown app or no token: 404 / 400
package de.rennemex.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public final class PortalHandler extends Handler {
    public static final String PATH = "/azure/api/registerdevice";

    PortalHandler(StandInServer server) {
        super(server, PATH);
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String key = data().moduleValue("App", "AzureServiceKey");
        if (key == null || !key.equals(exchange.header("X-ZUMO-APPLICATION"))) {
            exchange.status(401);
            return;
        }
        if (!"POST".equals(exchange.method) || !exchange.subPath(path).isEmpty()) {
            exchange.status(404);
            return;
        }
        JsonObject body = JsonParser.parseString(exchange.body).getAsJsonObject();
        if (!data().appName().equals(string(body, "App"))) {
            exchange.status(404);
            return;
        }
        if (string(body, "Token") == null || string(body, "Token").isEmpty()) {
            exchange.status(400);
            return;
        }
        exchange.json(resultOk());
    }
}
