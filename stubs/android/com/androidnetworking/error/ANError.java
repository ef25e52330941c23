/*
 * Stand-in for Fast Android Networking's com.androidnetworking.error.ANError: the failure handed to
 * a listener's onError. errorCode is the HTTP status (0 when no response came), errorBody the
 * response body, errorDetail one of "connectionError", "responseFromServerError", "parseError".
 */
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;
    private final Response response;

    public ANError(Throwable cause) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = "connectionError";
        this.response = null;
    }

    public ANError(Response response, String errorBody, String errorDetail) {
        super(errorDetail);
        this.errorCode = response.code();
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public Response getResponse() {
        return response;
    }
}
