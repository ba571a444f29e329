package com.dallezo.photoatlas.utils;

/**
 * Base class for wrapped objects, holding an error message and a success flag that defaults to false.
 */
public class ItemBase {
    private String errorMessage;
    private Boolean success;

    public String getErrorMessage() { return errorMessage; }

    public void setSuccess(Boolean success) { this.success = success; }

    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    /**
     * A success flag that was never set, or was set to null, reads as false.
     */
    public Boolean getSuccess() { return success != null ? success : false; }

}
