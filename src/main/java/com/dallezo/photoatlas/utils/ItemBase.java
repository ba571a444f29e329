package com.dallezo.photoatlas.utils;

/**
 * Base class for wrapped objects, holding a key and a flag that defaults to false.
 */
public class ItemBase {
    private String key;
    private Boolean flag;

    public String getKey() { return key; }

    public void setFlag(Boolean f) { flag = f; }

    public void setKey(String k) { key = k; }

    /**
     * A flag that was never set, or was set to null, reads as false.
     */
    public Boolean getFlag() { return flag != null ? flag : false; }

}
