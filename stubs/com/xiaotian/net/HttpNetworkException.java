// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.net;

/**
 * A request failed: no connection, an I/O error or an unsuccessful HTTP status.
 */
public class HttpNetworkException extends Exception {
    public HttpNetworkException(String message) {
        super(message);
    }

    public HttpNetworkException(Exception cause) {
        super(cause);
    }
}
