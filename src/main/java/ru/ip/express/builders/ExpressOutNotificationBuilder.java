/*
 * Assembles an ExpressOutNotification from a status, a body text and a list of lists of bubbles;
 * the finished notification is what ExpressOutSendMessageBuilder.notification takes.
 */
package ru.ip.express.builders;

import java.util.List;

import ru.ip.express.ExpressMessageBubble;
import ru.ip.express.ExpressOutNotification;

public class ExpressOutNotificationBuilder {

    private String status;

    private String body;

    private List<List<ExpressMessageBubble>> bubble;

    public ExpressOutNotificationBuilder status(final String status) {
        this.status = status;
        return this;
    }

    public ExpressOutNotificationBuilder body(final String body) {
        this.body = body;
        return this;
    }

    /**
     * The list is kept by reference, so changing it before build changes what build passes on.
     */
    public ExpressOutNotificationBuilder bubble(final List<List<ExpressMessageBubble>> bubble) {
        this.bubble = bubble;
        return this;
    }

    public ExpressOutNotification build() {
        return new ExpressOutNotification(status, body, bubble);
    }
}
