/*
 * Gathers button settings through chained setters, each storing one value and returning the
 * builder; build then passes all seven to ExpressButtonOptions, the type that
 * ExpressMessageBubbleBuilder.opts takes. No setting is checked.
 */
package ru.ip.express.builders;

import ru.ip.express.ExpressButtonOptions;

public class ExpressButtonOptionsBuilder {

    /**
     * Boxed types let an unset flag or size reach the constructor as null rather than false or 0.
     */
    private Boolean silent;

    private Integer hSize;

    private Boolean showAlert;

    private String alertText;

    private String fontColor;

    private String backgroundColor;

    private String align;

    public ExpressButtonOptionsBuilder silent(final Boolean silent) {
        this.silent = silent;
        return this;
    }

    public ExpressButtonOptionsBuilder hSize(final Integer hSize) {
        this.hSize = hSize;
        return this;
    }

    public ExpressButtonOptionsBuilder showAlert(final Boolean showAlert) {
        this.showAlert = showAlert;
        return this;
    }

    public ExpressButtonOptionsBuilder alertText(final String alertText) {
        this.alertText = alertText;
        return this;
    }

    public ExpressButtonOptionsBuilder fontColor(final String fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public ExpressButtonOptionsBuilder backgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ExpressButtonOptionsBuilder align(final String align) {
        this.align = align;
        return this;
    }

    /**
     * Arguments follow the constructor's parameter order, and each call makes a new object from
     * the current fields.
     */
    public ExpressButtonOptions build() {
        return new ExpressButtonOptions(silent, hSize, showAlert, alertText, fontColor, backgroundColor, align);
    }
}
