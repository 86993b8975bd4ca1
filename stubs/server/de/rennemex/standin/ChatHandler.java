// Stand-in server for the app's back ends, for runs and tests: the chat service (Chat module
// ChatServiceUrl = "{{BASE}}/chat/"). It keeps the logins and the messages in memory.
// Header AppKey: the Chat module's ChatServiceAppKey; "apiKey" (query or body): the app's name
// (app.json); either wrong: 401. The contacts are the articles of the Contacts modules that the Chat
// module's ContactsFeatures names; a contact's user id is its ArticleNumber.
//   POST contacts/create   {"apiKey","userId","deviceId","pushToken"} -> 201 first login of the contact,
//                          200 a known contact, 922 logged in on another device, 404 no such contact
//   POST contacts/relocate (same body) -> 200: the login moves to this device; 404 no such contact
//   POST contacts/dismiss  (same body) -> 200 (logged out when the login is on this device); 404
//   GET  contacts/available?apiKey&userId -> 200 when the contact is logged in, else 404
//   GET  messages/my?apiKey&userId -> {"messages":[..]} the messages the user sent or received
//   GET  messages/others?apiKey&userId&messageId -> {"messages":[..]} the messages others sent to the
//        user with an id above messageId
//   POST messages/create {"apiKey","senderId","senderName","receiverId","message","hash"}
//        -> 201 {"messageId":n,"created":".."}; 400 hash is not md5(senderId+receiverId+message),
//        403 the sender is not logged in, 404 the receiver is no contact
//   GET  messages/get?apiKey&messageId -> the message, 404 when there is none
// A message: {"id","senderId","senderName","receiverId","message","created":"yyyy-MM-ddTHH:mm:ssZ"
// (UTC)}; lists are newest first.
package de.rennemex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class ChatHandler extends Handler {
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Login> logins = new HashMap<>();
    private int lastMessageId = 0;

    private static final class Login {
        String deviceId;
        boolean loggedIn;
    }

    ChatHandler(StandInServer server) {
        super(server, "/chat/");
    }

    protected ChatHandler(StandInServer server, String path) {
        super(server, path);
    }

    /** The app keys the AppKey header may carry. */
    protected Set<String> appKeys() {
        Set<String> keys = new HashSet<>();
        String key = data().moduleValue("Chat", "ChatServiceAppKey");
        if (key != null) {
            keys.add(key);
        }
        return keys;
    }

    /** The user ids messages may be sent to. */
    protected Set<String> receivers() {
        Set<String> ids = new HashSet<>();
        String features = data().moduleValue("Chat", "ContactsFeatures");
        if (features == null) {
            return ids;
        }
        for (String name : features.split(",")) {
            ids.addAll(articleNumbers("Contacts", name.trim()));
        }
        return ids;
    }

    /** Does this service keep logins (the contacts/* paths)? */
    protected boolean hasLogins() {
        return true;
    }

    /** May the sender send messages now? */
    protected synchronized boolean maySend(String senderId) {
        Login login = logins.get(senderId);
        return login != null && login.loggedIn;
    }

    /** The ArticleNumbers of the articles of the module of that feature type (and name, unless null). */
    protected Set<String> articleNumbers(String feature, String name) {
        Set<String> numbers = new HashSet<>();
        for (JsonElement element : data().modules()) {
            JsonObject module = element.getAsJsonObject();
            if (!feature.equals(string(module, "Feature")) || (name != null && !name.equals(string(module, "Name")))) {
                continue;
            }
            String service = string(module, "ArticleService");
            String articles = service != null ? data().articles(service, null) : null;
            if (articles == null) {
                continue;
            }
            for (JsonElement article : JsonParser.parseString(articles).getAsJsonObject().getAsJsonArray("articles")) {
                String number = string(article.getAsJsonObject(), "ArticleNumber");
                if (number != null) {
                    numbers.add(number);
                }
            }
        }
        return numbers;
    }

    @Override
    protected void serve(Exchange exchange) throws IOException {
        JsonObject body = exchange.body.isEmpty() ? new JsonObject() : JsonParser.parseString(exchange.body).getAsJsonObject();
        String apiKey = "GET".equals(exchange.method) ? exchange.param("apiKey") : string(body, "apiKey");
        if (!appKeys().contains(exchange.header("AppKey")) || !data().appName().equals(apiKey)) {
            exchange.status(401);
            return;
        }
        String route = exchange.method + " " + exchange.subPath(path);
        if (route.contains(" contacts/") && !hasLogins()) {
            exchange.status(404);
            return;
        }
        switch (route) {
            case "POST contacts/create":
                exchange.status(create(body));
                break;
            case "POST contacts/relocate":
                exchange.status(relocate(body));
                break;
            case "POST contacts/dismiss":
                exchange.status(dismiss(body));
                break;
            case "GET contacts/available":
                exchange.status(maySend(exchange.param("userId")) ? 200 : 404);
                break;
            case "GET messages/my":
                exchange.json(list(exchange.param("userId"), true, 0));
                break;
            case "GET messages/others":
                exchange.json(list(exchange.param("userId"), false, toInt(exchange.param("messageId"))));
                break;
            case "POST messages/create":
                createMessage(exchange, body);
                break;
            case "GET messages/get": {
                JsonObject message = find(toInt(exchange.param("messageId")));
                if (message == null) {
                    exchange.status(404);
                } else {
                    exchange.json(message);
                }
                break;
            }
            default:
                exchange.status(404);
        }
    }

    private synchronized int create(JsonObject body) {
        String userId = string(body, "userId");
        if (!receivers().contains(userId)) {
            return 404;
        }
        Login login = logins.get(userId);
        if (login != null && login.loggedIn && !String.valueOf(login.deviceId).equals(string(body, "deviceId"))) {
            return 922;
        }
        boolean first = login == null;
        if (first) {
            login = new Login();
            logins.put(userId, login);
        }
        login.deviceId = string(body, "deviceId");
        login.loggedIn = true;
        return first ? 201 : 200;
    }

    private synchronized int relocate(JsonObject body) {
        String userId = string(body, "userId");
        if (!receivers().contains(userId)) {
            return 404;
        }
        Login login = logins.computeIfAbsent(userId, id -> new Login());
        login.deviceId = string(body, "deviceId");
        login.loggedIn = true;
        return 200;
    }

    private synchronized int dismiss(JsonObject body) {
        String userId = string(body, "userId");
        if (!receivers().contains(userId)) {
            return 404;
        }
        Login login = logins.get(userId);
        if (login != null && String.valueOf(login.deviceId).equals(string(body, "deviceId"))) {
            login.loggedIn = false;
        }
        return 200;
    }

    private void createMessage(Exchange exchange, JsonObject body) throws IOException {
        String senderId = string(body, "senderId");
        String receiverId = string(body, "receiverId");
        String text = string(body, "message");
        if (senderId == null || receiverId == null || text == null
                || !DataFolder.md5(senderId + receiverId + text).equals(string(body, "hash"))) {
            exchange.status(400);
            return;
        }
        if (!maySend(senderId)) {
            exchange.status(403);
            return;
        }
        if (!receivers().contains(receiverId)) {
            exchange.status(404);
            return;
        }
        JsonObject message = new JsonObject();
        synchronized (this) {
            message.addProperty("id", ++lastMessageId);
            message.addProperty("senderId", senderId);
            message.addProperty("senderName", string(body, "senderName"));
            message.addProperty("receiverId", receiverId);
            message.addProperty("message", text);
            message.addProperty("created", now());
            messages.add(message);
        }
        JsonObject answer = new JsonObject();
        answer.add("messageId", message.get("id"));
        answer.add("created", message.get("created"));
        exchange.send(201, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The user's messages, newest first: all sent or received (my), or received from others above the id. */
    private synchronized JsonObject list(String userId, boolean my, int aboveId) {
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject message = messages.get(i);
            boolean sent = string(message, "senderId").equals(userId);
            boolean received = string(message, "receiverId").equals(userId);
            if (my ? (sent || received) : (received && !sent && message.get("id").getAsInt() > aboveId)) {
                list.add(message);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", list);
        return answer;
    }

    private synchronized JsonObject find(int id) {
        for (JsonObject message : messages) {
            if (message.get("id").getAsInt() == id) {
                return message;
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
