/*
 * Holds the optional display and behaviour settings of one button, which Jackson writes as the
 * opts object of a message bubble. Every field is dropped from the JSON when null, so an instance
 * made with the no-argument constructor writes {}, and unknown keys are ignored on reading. No
 * setters are declared, so values come from the full constructor or from the builder that
 * builder() returns.
 */
package ru.ip.express;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.ip.express.builders.ExpressButtonOptionsBuilder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressButtonOptions {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("silent")
    private Boolean silent;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("h_size")
    private Integer hSize;

    /**
     * This key is written in camelCase as "showAlert", while the other fields use snake_case keys.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("showAlert")
    private Boolean showAlert;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("alert_text")
    private String alertText;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("font_color")
    private String fontColor;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("background_color")
    private String backgroundColor;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("align")
    private String align;

    public ExpressButtonOptions() {
    }

    public ExpressButtonOptions(Boolean silent, Integer hSize, Boolean showAlert, String alertText, String fontColor, String backgroundColor, String align) {
        this.silent = silent;
        this.hSize = hSize;
        this.showAlert = showAlert;
        this.alertText = alertText;
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
        this.align = align;
    }

    public Boolean getSilent() {
        return silent;
    }

    /**
     * Without this annotation, Jackson's default naming would map the getter to the key "hsize"
     * and emit it as a second property beside the field's "h_size". The annotation merges the two
     * into one.
     */
    @JsonProperty("h_size")
    public Integer getHSize() {
        return hSize;
    }

    public Boolean getShowAlert() {
        return showAlert;
    }

    public String getAlertText() {
        return alertText;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getAlign() {
        return align;
    }

    public static ExpressButtonOptionsBuilder builder() {
        return new ExpressButtonOptionsBuilder();
    }
}
