/*
 * A stateless holder: of reads the property on every call, so setting or clearing it at run time
 * affects the next URL built.
 */
package com.talretra.electronichouse.net;

/**
 * The one setting for the servers the app talks to. Each place that builds a URL passes its
 * host base (scheme and host, no trailing slash) through {@link #of(String)} and appends the
 * path, so the system property {@value #PROPERTY} (e.g. "http://127.0.0.1:8089") points every
 * host at one server while the paths stay as they are. Without the property the bases are used
 * as given.
 */
public final class ServerAddress {
    public static final String PROPERTY = "electronichouse.server";

    private ServerAddress() {
    }

    /**
     * Returns the base set in the system property, without a trailing slash, or address when the
     * property is not set.
     */
    public static String of(String address) {
        String base = System.getProperty(PROPERTY);
        // A value made only of spaces counts as unset.
        if (base == null || base.trim().isEmpty()) {
            return address;
        }
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
