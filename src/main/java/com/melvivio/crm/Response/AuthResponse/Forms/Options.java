package com.melvivio.crm.Response.AuthResponse.Forms;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One choice of a select, radio or checkbox field. Java, so that Kotlin callers reach it through
 * properties (label, value, default, isDefault) and through the setters alike. Serializable
 * because Fields is.
 */
public class Options implements Serializable {
    private String label;
    private String value;
    @SerializedName("default")
    private Boolean isDefault = false;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public Boolean isDefault() {
        return isDefault;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }
}
