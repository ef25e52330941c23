/*
 * Stand-in for Fast Android Networking's JSONObjectRequestListener: receives the response body
 * parsed as a JSONObject, or an ANError. Called on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
