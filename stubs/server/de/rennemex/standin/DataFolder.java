// Stand-in server for the app's back ends, for runs and tests: the data folder the answers are
// computed from. It is read on every request, so a test may change the files while the server runs.
//   app.json                    {"AppName":"<the app's api key>"}
//   config/NN-<Module>.json     one config module each, joined in file-name order into {"modules":[...]}
//   articles/<Service>.json     module data {"articles":[...]}; <Service>_<ContentGroup>.json for a content group
//   images/<ImageId>.png        the images of the image service
// The text "{{BASE}}" in the JSON files is replaced by the server's base URL.
package de.rennemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Supplier;

public final class DataFolder {
    private final File root;
    private final Supplier<String> baseUrl;

    DataFolder(File root, Supplier<String> baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
    }

    public File root() {
        return root;
    }

    /** The app's name (its api key), which the requests must carry. */
    public String appName() {
        return json(new File(root, "app.json")).getAsJsonObject().get("AppName").getAsString();
    }

    /** The config modules in file-name order. */
    public JsonArray modules() {
        File[] files = new File(root, "config").listFiles((dir, name) -> name.endsWith(".json"));
        JsonArray modules = new JsonArray();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                modules.add(json(file));
            }
        }
        return modules;
    }

    /** The whole config as the config service serves it. */
    public String config() {
        JsonObject config = new JsonObject();
        config.add("modules", modules());
        return config.toString();
    }

    /** The first module of the feature type, or an empty object. */
    private JsonObject module(String feature) {
        for (JsonElement module : modules()) {
            JsonElement type = module.getAsJsonObject().get("Feature");
            if (type != null && feature.equals(type.getAsString())) {
                return module.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** The string value of the key in the first module of the feature type, or null. */
    public String moduleValue(String feature, String key) {
        return Handler.string(module(feature), key);
    }

    /** The data of the article service (of the content group when it has its own file), or null. */
    public String articles(String service, String contentGroup) {
        File file = null;
        if (contentGroup != null && !contentGroup.isEmpty()) {
            file = new File(root, "articles/" + service + "_" + contentGroup + ".json");
        }
        if (file == null || !file.isFile()) {
            file = new File(root, "articles/" + service + ".json");
        }
        return file.isFile() ? json(file).toString() : null;
    }

    /**
     * The data named by a module URL as the cache services get it, e.g.
     * "http://host/pe/lexicon?Category=&UserGuid=App": the service is the last path segment.
     */
    public String articlesForQuery(String moduleUrl) {
        int q = moduleUrl.indexOf('?');
        String path = q < 0 ? moduleUrl : moduleUrl.substring(0, q);
        Map<String, String> params = Exchange.parseQuery(q < 0 ? "" : moduleUrl.substring(q + 1));
        return articles(path.substring(path.lastIndexOf('/') + 1), params.get("ContentGroup"));
    }

    /** The PNG of the image, or null. */
    public byte[] image(String imageId) {
        File file = new File(root, "images/" + imageId + ".png");
        try {
            return imageId != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The hash of the image an image-service query ("ImageId=..&Width=..&Height=..") names, or null. */
    public String imageHash(String query) {
        byte[] image = image(Exchange.parseQuery(query).get("ImageId"));
        return image != null ? md5(image) : null;
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON file, with "{{BASE}}" replaced. */
    private JsonElement json(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return JsonParser.parseString(text.replace("{{BASE}}", baseUrl.get()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
