// Stand-in server for the app's back ends, for runs and tests: the web pages and documents that
// module data links to (homepages, web-app rows, flyer PDFs).
//   GET /files/<name>  -> files/<name> (text/html for .html, application/pdf for .pdf); no file: 404.
package de.rennemex.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

class FileHandler extends Handler {

    FileHandler(StandInServer server) {
        super(server, "/files/");
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        String name = exchange.subPath(path);
        File file = new File(data().root(), "files/" + name);
        if (name.contains("..") || !file.isFile()) {
            exchange.status(404);
            return;
        }
        String type = name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        exchange.send(200, type, Files.readAllBytes(file.toPath()));
    }
}
