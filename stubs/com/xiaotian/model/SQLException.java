// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

/**
 * A row could not be turned into an entity.
 */
public class SQLException extends Exception {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
