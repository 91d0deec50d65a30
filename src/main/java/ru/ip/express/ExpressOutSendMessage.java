/*
 * Request payload for sending a notification into one chat: the target group_chat_id, an optional
 * recipients list and the nested notification. group_chat_id and notification are always written,
 * recipients only when non-null, and unknown keys are ignored on reading. ExpressBot sets the chat
 * id through the builder after resolving the user's chat, then serializes the instance as the POST
 * body.
 */
package ru.ip.express;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

import ru.ip.express.builders.ExpressOutSendMessageBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressOutSendMessage {

    @JsonProperty("group_chat_id")
    private @NonNull String groupChatId;

    /**
     * ExpressBot never sets this itself, so it appears in the JSON only if the caller's builder
     * supplies it.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("recipients")
    private List<String> recipients;

    @JsonProperty("notification")
    private @NonNull ExpressOutNotification notification;

    public ExpressOutSendMessage() {
    }

    public ExpressOutSendMessage(@NonNull String groupChatId, List<String> recipients, @NonNull ExpressOutNotification notification) {
        this.groupChatId = groupChatId;
        this.recipients = recipients;
        this.notification = notification;
    }

    public @NonNull String getGroupChatId() {
        return groupChatId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public @NonNull ExpressOutNotification getNotification() {
        return notification;
    }

    public static ExpressOutSendMessageBuilder builder() {
        return new ExpressOutSendMessageBuilder();
    }
}
