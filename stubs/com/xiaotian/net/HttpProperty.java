// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.net;

/**
 * Header values used by the connectors.
 */
public final class HttpProperty {
    private HttpProperty() {
    }

    /** Values of the Connection header. */
    public static final class Connection {
        public static final String KEEP_ALIVE = "Keep-Alive";

        private Connection() {
        }
    }

    /** User-Agent values. ANDROID is the one sent; callers may swap it for a while. */
    public static final class UserAgent {
        public static String ANDROID = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

        private UserAgent() {
        }
    }
}
