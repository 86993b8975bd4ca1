// Stand-in server for the app's back ends, for runs and tests: the image service.
//   GET /images?ImageId=<id>&Width=..&Height=..  -> images/<id>.png (image/png); no file: 404.
package de.rennemex.standin;

import java.io.IOException;

class ImageHandler extends Handler {

    ImageHandler(StandInServer server) {
        super(server, "/images");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        byte[] image = data().image(exchange.param("ImageId"));
        if (image == null) {
            exchange.status(404);
            return;
        }
        exchange.send(200, "image/png", image);
    }
}
