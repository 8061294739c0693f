package com.dalrozo.aidbwapi_core.ai.network;

import java.net.http.HttpHeaders;

/**
 * A reply with status 400 or above, kept whole so ErrorHandler can read Retry-After and log the body.
 */
public class HttpException extends Exception {
    private final int statusCode;
    private final HttpHeaders headers;
    private final String body;

    public HttpException(int statusCode, HttpHeaders headers, String body) {
        super("HTTP " + statusCode + ": " + body);
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpHeaders getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
