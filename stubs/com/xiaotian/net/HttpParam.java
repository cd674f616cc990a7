// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.net;

/**
 * One request parameter: a name and a value of any type (null allowed).
 */
public class HttpParam {
    private final String name;
    private final Object value;

    public HttpParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
