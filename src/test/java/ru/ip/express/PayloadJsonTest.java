/*
 * Serializes the four payload types with a plain ObjectMapper and no HTTP, pinning which unset
 * fields are written as null and which are left out, the JSON key names, and a read and rewrite
 * that ignores unknown keys.
 */
package ru.ip.express;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.junit.jupiter.api.Test;

class PayloadJsonTest {
    /**
     * Default settings, so only the annotations on the payload types decide key names and
     * omissions.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    void unsetFieldsAreLeftOutOnlyWhereMarked() throws Exception {
        // Button options with nothing set serialize to an empty object, while a bubble always
        // writes command and label, a notification always writes body, and a send message always
        // writes group_chat_id and notification.
        assertEquals("{}", mapper.writeValueAsString(ExpressButtonOptions.builder().build()));
        assertEquals("{\"command\":null,\"label\":null}", mapper.writeValueAsString(ExpressMessageBubble.builder().build()));
        assertEquals("{\"body\":null}", mapper.writeValueAsString(ExpressOutNotification.builder().build()));
        assertEquals("{\"group_chat_id\":null,\"notification\":null}",
                mapper.writeValueAsString(ExpressOutSendMessage.builder().build()));
    }

    @Test
    void fullMessageIsWrittenWithTheApiNamesAndReadBackIgnoringUnknownKeys() throws Exception {
        var options = ExpressButtonOptions.builder().silent(true).hSize(2).showAlert(true).alertText("Sure?")
                .fontColor("#000000").backgroundColor("#ffffff").align("center").build();
        var message = ExpressOutSendMessage.builder().groupChatId("chat-1").recipients(List.of("user-1"))
                .notification(ExpressOutNotification.builder().status("ok").body("Hi")
                        .bubble(List.of(List.of(new ExpressMessageBubble("/a", "A", options)),
                                List.of(new ExpressMessageBubble("/b", "B"))))
                        .build())
                .build();

        String json = mapper.writeValueAsString(message);
        // Comparing parsed trees makes key order irrelevant; showAlert keeps its camel-case name
        // while the other option keys are snake_case.
        assertEquals(mapper.readTree("{\"group_chat_id\":\"chat-1\",\"recipients\":[\"user-1\"],"
                + "\"notification\":{\"status\":\"ok\",\"body\":\"Hi\",\"bubble\":["
                + "[{\"command\":\"/a\",\"label\":\"A\",\"opts\":{\"silent\":true,\"h_size\":2,\"showAlert\":true,"
                + "\"alert_text\":\"Sure?\",\"font_color\":\"#000000\",\"background_color\":\"#ffffff\",\"align\":\"center\"}}],"
                + "[{\"command\":\"/b\",\"label\":\"B\"}]]}}"), mapper.readTree(json));
        // Counts occurrences by splitting with limit -1, which keeps trailing pieces, so pieces
        // minus one equals matches; it catches a repeated h_size key, which tree parsing would
        // merge into one.
        assertEquals(1, json.split("h_size", -1).length - 1, json);

        // Every object read back carries an extra unknown key.
        var read = mapper.readValue(json.replace("{", "{\"unknown\":1,"), ExpressOutSendMessage.class);
        // Putting the unknown key after every opening brace only works because no string value
        // contains a brace; an identical rewrite shows each field and its order survive the read.
        assertEquals(json, mapper.writeValueAsString(read));
    }
}
