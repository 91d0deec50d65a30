import java.util.List;

import ru.ip.express.ExpressBot;
import ru.ip.express.ExpressButtonOptions;
import ru.ip.express.ExpressMessageBubble;
import ru.ip.express.ExpressOutNotification;
import ru.ip.express.ExpressOutSendMessage;

/**
 * Sends one user a text with two buttons, then a notification composed with the builders.
 * Arguments: host:port, bot id, secret key, user id.
 */
public class SendExample {
    public static void main(String[] args) {
        var bot = new ExpressBot(args[0], args[1], args[2]);
        // A plain list of buttons is sent as a single row, so Yes and No sit side by side.
        bot.sendMessage(args[3], "Approve the request?",
                List.of(new ExpressMessageBubble("/yes", "Yes"), new ExpressMessageBubble("/no", "No")));

        var button = ExpressMessageBubble.builder().command("/open").label("Open")
                .opts(ExpressButtonOptions.builder().silent(true).hSize(2).align("center").build())
                .build();
        // The builder goes in unbuilt; sendMessage sets the chat to this user's private chat, so
        // no group chat id is needed here.
        bot.sendMessage(args[3], ExpressOutSendMessage.builder()
                .notification(ExpressOutNotification.builder()
                        .status("ok").body("The request is approved.").bubble(List.of(List.of(button))).build()));
        System.out.println("Sent both notifications to " + args[3]);
    }
}
