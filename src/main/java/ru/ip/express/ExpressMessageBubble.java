/*
 * Describes one button: the command it triggers, its visible label and optional options. command
 * and label are always written, as null when unset, while opts is left out when null. Unknown keys
 * are ignored on reading.
 */
package ru.ip.express;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.ip.express.builders.ExpressMessageBubbleBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressMessageBubble {

    @JsonProperty("command")
    private String command;
    @JsonProperty("label")
    private String label;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("opts")
    private ExpressButtonOptions opts;

    public ExpressMessageBubble() {
    }

    /**
     * Leaves opts null, so the button serializes with only command and label.
     */
    public ExpressMessageBubble(String command, String label) {
        this.command = command;
        this.label = label;
    }

    public ExpressMessageBubble(String command, String label, ExpressButtonOptions opts) {
        this.command = command;
        this.label = label;
        this.opts = opts;
    }

    public String getCommand() {
        return command;
    }

    public String getLabel() {
        return label;
    }

    public ExpressButtonOptions getOpts() {
        return opts;
    }

    public static ExpressMessageBubbleBuilder builder() {
        return new ExpressMessageBubbleBuilder();
    }
}
