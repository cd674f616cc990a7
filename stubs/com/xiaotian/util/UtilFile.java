// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

/**
 * Base for the app's file helpers; it adds nothing of its own.
 */
public class UtilFile {
    public UtilFile() {
    }
}
