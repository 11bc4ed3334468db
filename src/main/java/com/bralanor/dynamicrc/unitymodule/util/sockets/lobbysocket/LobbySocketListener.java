package com.bralanor.dynamicrc.unitymodule.util.sockets.lobbysocket;

import org.json.JSONObject;

/**
 * What the lobby socket adapter reports to: server messages and connection events as
 * {"action", "data"} objects, and the flag that says whether a socket is being set up.
 */
public interface LobbySocketListener {
    void onResponse(JSONObject data);

    boolean getSocketStatus();

    void setSocketStatus(boolean isFirstSocketCreation);
}
