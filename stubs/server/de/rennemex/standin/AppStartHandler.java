// Stand-in server for the app's back ends, for runs and tests: AppStart.
//   GET /AppStart.ashx?AppName=..&PhoneId=..&Username=..&AppVersion=..&Os=..&OsVersion=..
//   -> {"result":{"ConfigService":"<base>/ConfigService.ashx","Modified":"<md5 of the config>"}}
//   An unknown AppName: 404.
package de.rennemex.standin;

import com.google.gson.JsonObject;

import java.io.IOException;

class AppStartHandler extends Handler {

    AppStartHandler(StandInServer server) {
        super(server, "/AppStart.ashx");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        if (!data().appName().equals(exchange.param("AppName"))) {
            exchange.status(404);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("ConfigService", server.baseUrl() + ConfigServiceHandler.PATH);
        result.addProperty("Modified", DataFolder.md5(data().config()));
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        exchange.json(answer);
    }
}
