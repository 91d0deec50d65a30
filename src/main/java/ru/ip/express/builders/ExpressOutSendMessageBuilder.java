/*
 * Assembles the outermost ExpressOutSendMessage from a group chat id, a recipient list and a
 * notification, ending the chain that starts with button options and bubbles.
 */
package ru.ip.express.builders;

import java.util.List;

import ru.ip.express.ExpressOutNotification;
import ru.ip.express.ExpressOutSendMessage;

public class ExpressOutSendMessageBuilder {

    private String groupChatId;

    private List<String> recipients;

    private ExpressOutNotification notification;

    public ExpressOutSendMessageBuilder groupChatId(final String groupChatId) {
        this.groupChatId = groupChatId;
        return this;
    }

    /**
     * Stored by reference like the bubble list, with no copy or null check here.
     */
    public ExpressOutSendMessageBuilder recipients(final List<String> recipients) {
        this.recipients = recipients;
        return this;
    }

    public ExpressOutSendMessageBuilder notification(final ExpressOutNotification notification) {
        this.notification = notification;
        return this;
    }

    public ExpressOutSendMessage build() {
        return new ExpressOutSendMessage(groupChatId, recipients, notification);
    }
}
