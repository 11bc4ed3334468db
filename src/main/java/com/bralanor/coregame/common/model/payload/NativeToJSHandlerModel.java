package com.bralanor.coregame.common.model.payload;

/** A message for React Native's NativeToJSHandler: its key and its payload (JSON text). */
public class NativeToJSHandlerModel {
    private String key;
    private String payload;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPayload() { return payload; }
    public void setPayload(String payload) { this.payload = payload; }
}
