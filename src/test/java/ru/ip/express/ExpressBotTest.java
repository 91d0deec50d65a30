/*
 * Runs ExpressBot against one BotApiStub started once for the class on a free localhost port, then
 * checks what the stub recorded in its chats map and delivered list. The stub, its chats and its
 * deliveries are shared by every test and never reset, so each test sends to its own user id and
 * reads the last delivery right after its own send.
 */
package ru.ip.express;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import botapi.BotApiStub;

/** Both sendMessage jobs against the bot API stand-in over HTTPS on localhost. */
class ExpressBotTest {
    private static final String BOT_ID = "bot-1";
    private static BotApiStub stub;
    private static ExpressBot bot;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, which stub.port() reads back; the stub loads
        // stubs/localhost.p12 relative to the working directory, so the tests must run from the
        // project root.
        stub = new BotApiStub(0, BOT_ID, "secret");
        bot = new ExpressBot("localhost:" + stub.port(), BOT_ID, "secret");
    }

    @AfterAll
    static void stop() {
        stub.stop();
    }

    /**
     * Returns every recorded chat whose members list contains the user, including chats seeded or
     * left by other tests, which is why each test uses a different user id.
     */
    private static List<Map<String, Object>> chatsOf(String userId) {
        return stub.chats.values().stream()
                .filter(chat -> ((List<?>) chat.get("members")).contains(userId))
                .collect(Collectors.toList());
    }

    /**
     * Relies on delivered keeping requests in arrival order, and throws IndexOutOfBoundsException
     * if nothing has been delivered yet.
     */
    private static Map<String, Object> lastDelivered() {
        return stub.delivered.get(stub.delivered.size() - 1);
    }

    @Test
    void textSendCreatesTheChatOnceAndSendsTheButtonsAsOneRow() {
        bot.sendMessage("user-a", "Hello",
                List.of(new ExpressMessageBubble("/yes", "Yes"), new ExpressMessageBubble("/no", "No")));
        var first = lastDelivered();
        // A null button list is expected to drop the bubble key entirely, as the assertion on the
        // second notification shows.
        bot.sendMessage("user-a", "Again", null);
        var second = lastDelivered();

        var chats = chatsOf("user-a");
        // One chat after two sends means the second send found the existing chat through the list
        // call instead of creating another.
        assertEquals(1, chats.size());
        assertEquals("chat", chats.get(0).get("chat_type"));
        assertEquals(List.of("user-a", BOT_ID), chats.get(0).get("members"));
        assertEquals(chats.get(0).get("group_chat_id"), first.get("group_chat_id"));
        assertEquals(chats.get(0).get("group_chat_id"), second.get("group_chat_id"));
        // A flat list of two buttons is expected to arrive as a single row, and no status key
        // appears because none was set.
        assertEquals(Map.of("body", "Hello", "bubble", List.of(List.of(
                Map.of("command", "/yes", "label", "Yes"), Map.of("command", "/no", "label", "No")))),
                first.get("notification"));
        assertEquals(Map.of("body", "Again"), second.get("notification"));
    }

    @Test
    void groupChatHoldingTheUserIsNotReused() {
        // Seeds a group chat that already holds the user and the bot; the bot is expected to skip
        // it because its chat_type is group_chat and create a new personal chat.
        stub.chats.put("group-1", Map.of("group_chat_id", "group-1", "chat_type", "group_chat",
                "name", "Team", "members", List.of("user-b", BOT_ID)));
        bot.sendMessage("user-b", "Hi", List.of());

        var chatId = lastDelivered().get("group_chat_id");
        assertNotEquals("group-1", chatId);
        assertEquals("chat", stub.chats.get(chatId).get("chat_type"));
    }

    @Test
    void builderSendArrivesWholeInTheUsersChat() {
        var button = ExpressMessageBubble.builder().command("/open").label("Open")
                .opts(ExpressButtonOptions.builder().silent(true).hSize(2).build()).build();
        // The builder's group chat id is expected to be replaced by the user's own chat, while its
        // recipients are kept.
        bot.sendMessage("user-c", ExpressOutSendMessage.builder().groupChatId("other-chat").recipients(List.of("user-c"))
                .notification(ExpressOutNotification.builder().status("ok").body("Done")
                        .bubble(List.of(List.of(button), List.of(new ExpressMessageBubble("/x", "X")))).build()));

        var sent = lastDelivered();
        assertEquals(chatsOf("user-c").get(0).get("group_chat_id"), sent.get("group_chat_id"));
        assertEquals(List.of("user-c"), sent.get("recipients"));
        // Only the options that were set, silent and h_size, are expected in opts.
        assertEquals(Map.of("status", "ok", "body", "Done", "bubble", List.of(
                List.of(Map.of("command", "/open", "label", "Open", "opts", Map.of("silent", true, "h_size", 2))),
                List.of(Map.of("command", "/x", "label", "X")))), sent.get("notification"));
    }

    @Test
    void refusedRequestsThrowAndDeliverNothing() {
        int before = stub.delivered.size();
        // A wrong secret produces a different signature, so the stub refuses the token request
        // with 401 before anything is sent.
        var wrongKey = new ExpressBot("localhost:" + stub.port(), BOT_ID, "wrong");
        var tokenRefused = assertThrows(RuntimeException.class, () -> wrongKey.sendMessage("user-d", "Hi", null));
        assertTrue(tokenRefused.getMessage().contains("401"), tokenRefused.getMessage());

        // A builder with no notification is expected to fail on the stub's 400, which needs a
        // notification map with a body.
        var noNotification = assertThrows(RuntimeException.class,
                () -> bot.sendMessage("user-d", ExpressOutSendMessage.builder()));
        assertTrue(noNotification.getMessage().contains("HTTP error code : 400"), noNotification.getMessage());
        assertEquals(before, stub.delivered.size());
    }
}
