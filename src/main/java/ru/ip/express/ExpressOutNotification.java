/*
 * Carries the text of a notification with an optional status and button layout, serialized as the
 * notification object of an outgoing message. body is always written, while status and bubble are
 * written only when non-null. The @NonNull marks serve static analysis only and add no runtime
 * check, so a null body still serializes as null.
 */
package ru.ip.express;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.checkerframework.checker.nullness.qual.NonNull;

import ru.ip.express.builders.ExpressOutNotificationBuilder;

@SuppressWarnings("NullableProblems")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressOutNotification {
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("status")
    private String status;

    @JsonProperty("body")
    private @NonNull String body;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("bubble")
    private List<List<ExpressMessageBubble>> bubble;

    public ExpressOutNotification() {
    }

    public ExpressOutNotification(String status, @NonNull String body, List<List<ExpressMessageBubble>> bubble) {
        this.status = status;
        this.body = body;
        this.bubble = bubble;
    }

    public String getStatus() {
        return status;
    }

    public @NonNull String getBody() {
        return body;
    }

    public List<List<ExpressMessageBubble>> getBubble() {
        return bubble;
    }

    public static ExpressOutNotificationBuilder builder() {
        return new ExpressOutNotificationBuilder();
    }
}
