package com.dralatec.traceback.webview;

/**
 * Wrapper for HTTP responses returned by {@link HttpTransport}.
 */
public final class HttpResponse {

    private String m_body;
    private ResponseStatus m_status;

    /**
     * Create an {@code HttpResponse}.
     *
     * @param body       The response body as a string
     * @param httpCode   The HTTP status code
     * @param httpMessage The HTTP status message
     */
    public HttpResponse(String body, int httpCode, String httpMessage) {
        m_body = body;
        m_status = new ResponseStatus(httpCode, httpMessage);
    }

    /** @return The response body */
    public String getBody() {
        return m_body;
    }

    /** @return The response status */
    public ResponseStatus getStatus() {
        return m_status;
    }

    /**
     * Simple HTTP status holder.
     */
    public static final class ResponseStatus {
        private int m_code;
        private String m_message;

        public ResponseStatus(int code, String message) {
            m_code = code;
            m_message = message;
        }

        /** @return The HTTP status code */
        public int getCode() {
            return m_code;
        }

        /** @return The HTTP status message */
        public String getMessage() {
            return m_message;
        }
    }

}
