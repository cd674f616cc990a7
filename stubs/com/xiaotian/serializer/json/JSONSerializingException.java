// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.serializer.json;

/**
 * JSON could not be turned into an entity; the code tells the caller's reason.
 */
public class JSONSerializingException extends Exception {
    private final int code;

    public JSONSerializingException(int code) {
        super("JSON serializing failed, code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
