// Stand-in server for the app's back ends, for runs and tests: the config service.
//   GET /ConfigService.ashx?AppName=..&AppVersion=..&Os=..  -> {"modules":[...]} (the config folder)
//   An unknown AppName: 404.
package de.rennemex.standin;

import java.io.IOException;

class ConfigServiceHandler extends Handler {
    static final String PATH = "/ConfigService.ashx";

    ConfigServiceHandler(StandInServer server) {
        super(server, PATH);
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        if (!data().appName().equals(exchange.param("AppName"))) {
            exchange.status(404);
            return;
        }
        exchange.json(data().config());
    }
}
