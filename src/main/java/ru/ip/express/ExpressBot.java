/*
 * Sends direct notifications to one user through a bot HTTP API whose base URL is built from the
 * given host. Each send first looks for a chat of type "chat" that contains the user. If none is
 * found, it creates one with the user and the bot as members, then posts the notification to that
 * chat id. Every request carries a bearer token that getToken fetches anew, using an HMAC-SHA256
 * signature of the bot id. JSON goes in and out through one shared Jackson mapper, and failures
 * surface as unchecked RuntimeException.
 */
package ru.ip.express;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import ru.ip.express.builders.ExpressOutSendMessageBuilder;

public class ExpressBot {
    /**
     * Shared by all instances. With an untyped Map target it decodes JSON objects into
     * LinkedHashMap and arrays into ArrayList, and the casts in findChatIdWithUserId and
     * createChatWithUser rely on that.
     */
    private static final ObjectMapper mapper = new ObjectMapper();
    /**
     * One client is shared by every bot instance, and each request path reads the response body
     * fully through getResponseString.
     */
    private static final HttpClient httpClient = HttpClients.createDefault();
    private final String BOT_API;
    private final String secretKey;
    private final String botId;

    public ExpressBot(String fqdn, String botId, String secretKey) {
        this.BOT_API = String.format("https://%s/api", fqdn);
        this.botId = botId;
        this.secretKey = secretKey;
    }

    /**
     * Sends plain text with an optional single row of buttons, resolving or creating the user's
     * chat first. Each call makes two or three token requests, besides the chat lookup, the
     * optional chat creation and the send itself.
     */
    public void sendMessage(String userId, String message, List<ExpressMessageBubble> buttons) {
        var httpPost = new HttpPost(BOT_API + "/v4/botx/notifications/direct");
        httpPost.setHeader("Content-Type", "application/json");
        Map<String, Object> body = new HashMap<>();
        Map<String, Object> notification = new HashMap<>();

        var groupChatId = findChatIdWithUserId(userId);
        if (groupChatId == null) {
            // Reached when no matching chat exists or the lookup got an empty or non-200 2xx
            // reply. createChatWithUser returns null on any failure, which ends here as "Failed to
            // create chat.".
            groupChatId = createChatWithUser(userId);
            if (groupChatId == null) {
                throw new RuntimeException("Failed to create chat.");
            }
        }
        body.put("group_chat_id", groupChatId);

        notification.put("body", message);
        if (buttons != null && !buttons.isEmpty()) {
            // The bubble value is a list of lists, so the flat list is wrapped as its only inner
            // list: buttons [A, B] serialize as [[A, B]]. A null or empty list leaves the key out.
            notification.put("bubble", Collections.singletonList(buttons));
        }
        body.put("notification", notification);

        httpPost.setEntity(new StringEntity(objectToJson(body), StandardCharsets.UTF_8));

        // A new token is fetched for every request, and nothing is cached between calls.
        var token = getToken();
        if (token == null) {
            throw new RuntimeException("Token is null");
        }
        httpPost.setHeader("Authorization", "Bearer " + token);

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String responseString = getResponseString(httpResponse);
            if (responseString != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any status above 299 becomes a RuntimeException that carries the response text.
                // A success body is read but not parsed.
                if (statusCode > 299) {
                    throw new RuntimeException(
                            "Failed with HTTP error code : " + statusCode
                                    + ", error message : " + responseString);
                }
            }
        } catch (IOException e) {
            // IO failures, including connection errors, are rethrown unchecked so this method
            // declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the same lookup-or-create and send flow as the other overload, but the notification
     * content comes from a builder the caller prepares.
     */
    public void sendMessage(String userId, ExpressOutSendMessageBuilder builder) {
        var httpPost = new HttpPost(BOT_API + "/v4/botx/notifications/direct");
        httpPost.setHeader("Content-Type", "application/json");
        var groupChatId = findChatIdWithUserId(userId);
        if (groupChatId == null) {
            groupChatId = createChatWithUser(userId);
            if (groupChatId == null) {
                throw new RuntimeException("Failed to create chat.");
            }
        }

        // The chat id is known only after the lookup, so it is passed to the builder here, just
        // before build.
        ExpressOutSendMessage payload = builder.groupChatId(groupChatId).build();

        httpPost.setEntity(new StringEntity(objectToJson(payload), StandardCharsets.UTF_8));

        String token = getToken();
        if (token == null) {
            throw new RuntimeException("Token is null");
        }
        httpPost.setHeader("Authorization", "Bearer " + token);

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String responseString = getResponseString(httpResponse);
            if (responseString != null) {
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode > 299) {
                    throw new RuntimeException(
                            "Failed with HTTP error code : " + statusCode
                                    + ", error message : " + responseString);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a chat under a fixed name with the user and the bot as members, and returns
     * result.chat_id as text. It returns null on an empty or non-200 reply and on any exception
     * raised inside the try.
     */
    private String createChatWithUser(String userId) {
        var httpPost = new HttpPost(BOT_API + "/v3/botx/chats/create");
        httpPost.setHeader("Content-Type", "application/json");
        Map<String, Object> body = new HashMap<>();

        body.put("name", "IPSM Bot");
        body.put("chat_type", "chat");
        body.put("members", Arrays.asList(userId, botId));

        httpPost.setEntity(new StringEntity(objectToJson(body), StandardCharsets.UTF_8));
        var token = getToken();
        if (token == null) {
            throw new RuntimeException("Token is null");
        }
        httpPost.setHeader("Authorization", "Bearer " + token);

        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            String responseString = getResponseString(httpResponse);
            if (responseString == null) {
                return null;
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode > 299) {
                throw new RuntimeException(
                        "Failed with HTTP error code : " + statusCode +
                                ", error message : " + responseString);
            }
            // Only exactly 200 counts as success, so other codes up to 299 yield null.
            if (statusCode != 200) {
                return null;
            }
            Map<String, Object> responseMap = jsonToMap(responseString);
            Map<String, Object> resultMap = (Map<String, Object>) responseMap.get("result");
            // A missing result object throws here and the catch turns it into null. A missing
            // chat_id comes back as the four-letter text "null" through String.valueOf.
            return String.valueOf(resultMap.get("chat_id"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scans the bot's chat list and returns the group_chat_id of the first entry of chat_type
     * "chat" whose members include userId. Null means no match, or an empty or non-200 2xx reply.
     * HTTP errors, a status other than "ok", and parse or cast failures all throw.
     */
    private String findChatIdWithUserId(String userId) {
        var httpGet = new HttpGet(BOT_API + "/v3/botx/chats/list");
        httpGet.setHeader("Content-Type", "application/json");
        var token = getToken();
        if (token == null) {
            throw new RuntimeException("Token is null");
        }
        httpGet.setHeader("Authorization", "Bearer " + token);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String responseString = getResponseString(httpResponse);
            if (responseString == null) {
                return null;
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode > 299) {
                throw new RuntimeException(
                        "Failed with HTTP error code : " + statusCode +
                                ", error message : " + responseString);
            }
            if (statusCode != 200) {
                return null;
            }
            Map<String, Object> responseMap = jsonToMap(responseString);
            // A 200 reply is still rejected unless its status field is the text "ok". A missing
            // field reads as "null" through String.valueOf and throws as well.
            if (!String.valueOf(responseMap.get("status")).equals("ok")) {
                throw new RuntimeException("Status: " + responseMap.get("status"));
            }
            // Jackson decodes JSON arrays into ArrayList, which makes these casts hold. A result
            // that is not an array throws ClassCastException, which is rewrapped below.
            ArrayList<Map<String, Object>> result = (ArrayList<Map<String, Object>>) responseMap.get("result");
            for (var m : result) {
                ArrayList<String> members = (ArrayList<String>) m.get("members");
                if (!members.contains(userId)) {
                    continue;
                }
                // Entries of any other chat_type are skipped even when they contain the user. This
                // matches the chat_type that createChatWithUser requests.
                if (!m.get("chat_type").equals("chat")) {
                    continue;
                }
                // The first match wins, so when several such chats exist, list order decides.
                return m.get("group_chat_id").toString();
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requests a bot token using the signature and returns the result field as text. It returns
     * null for an empty or non-200 2xx reply or for a reply without result, and throws on HTTP
     * errors and any other failure.
     */
    private String getToken() {
        try {
            // to generate signature use getSignature function
            var httpGet = new HttpGet(BOT_API + "/v2/botx/bots/" + botId + "/token?signature=" + getSignature());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String responseString = getResponseString(httpResponse);
            if (responseString == null) {
                return null;
            }
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode > 299) {
                throw new RuntimeException(
                        "Failed with HTTP error code : " + statusCode +
                                ", error message : " + responseString);
            }
            if (statusCode != 200) {
                return null;
            }
            // request successful
            Map<String, Object> responseMap = jsonToMap(responseString);
            if (!responseMap.containsKey("result")) {
                return null;
            }
            return String.valueOf(responseMap.get("result"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Computes HMAC-SHA256 over the bot id bytes, keyed by the secret key, and returns it as
     * uppercase hex, so the 32-byte MAC becomes 64 characters. Both strings are encoded with the
     * platform default charset.
     */
    private String getSignature() {
        try {
            Mac sha256Hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(this.secretKey.getBytes(), "HmacSHA256");
            sha256Hmac.init(secretKey);
            byte[] hmacResult = sha256Hmac.doFinal(botId.getBytes());
            StringBuilder hexHash = new StringBuilder();
            for (byte b : hmacResult) {
                // %02x pads each byte to two digits and formats it as unsigned, so 10 becomes "0a"
                // and -1 becomes "ff". toUpperCase then turns these into "0A" and "FF".
                hexHash.append(String.format("%02x", b));
            }
            return hexHash.toString().toUpperCase();
        } catch (Exception e) {
            throw new RuntimeException("Failed make signature for bot_id with secret_key", e);
        }
    }

    /**
     * Reads the whole body as a string, or returns null when the response has no entity. What null
     * leads to differs by caller: sendMessage skips its status check, while the others return
     * null.
     */
    private String getResponseString(HttpResponse response) throws IOException {
        HttpEntity responseEntity = response.getEntity();
        if (responseEntity != null) {
            return EntityUtils.toString(responseEntity);
        }
        return null;
    }

    private Map<String, Object> jsonToMap(String json) {
        try {
            // The untyped Map target makes nested objects maps and arrays lists. Malformed text is
            // wrapped as "Failed parse json" with its cause.
            return mapper.readValue(json, Map.class);
        } catch (Exception e) {
            throw new RuntimeException("Failed parse json", e);
        }
    }

    private String objectToJson(Object payload) {
        try {
            // Serializes both plain maps and the annotated payload classes. A Jackson failure is
            // rethrown without its cause.
            return mapper.writeValueAsString(payload);
        } catch (IOException e) {
            throw new RuntimeException("Failed to parse json body");
        }
    }
}
