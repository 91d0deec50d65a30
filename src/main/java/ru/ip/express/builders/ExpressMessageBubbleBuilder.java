/*
 * Builds one ExpressMessageBubble from a command, a label and the button options that
 * ExpressButtonOptionsBuilder.build produces; bubbles made here fill the nested list that
 * ExpressOutNotificationBuilder.bubble accepts.
 */
package ru.ip.express.builders;

import ru.ip.express.ExpressButtonOptions;
import ru.ip.express.ExpressMessageBubble;

public class ExpressMessageBubbleBuilder {

    private String command;

    private String label;

    private ExpressButtonOptions opts;

    public ExpressMessageBubbleBuilder command(final String command) {
        this.command = command;
        return this;
    }

    public ExpressMessageBubbleBuilder label(final String label) {
        this.label = label;
        return this;
    }

    public ExpressMessageBubbleBuilder opts(final ExpressButtonOptions opts) {
        this.opts = opts;
        return this;
    }

    /**
     * Any field never set is passed on as null, and nothing is checked.
     */
    public ExpressMessageBubble build() {
        return new ExpressMessageBubble(command, label, opts);
    }
}
