// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of texts kept as one comma-separated text.
 */
public class UtilString {
    private static final String SEPARATOR = ",";

    public UtilString() {
    }

    /** The items joined with ","; "" for null or an empty list. */
    public String fromList(List<String> items) {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (text.length() > 0) {
                    text.append(SEPARATOR);
                }
                text.append(item);
            }
        }
        return text.toString();
    }

    /** The text split on ","; empty for null or "". */
    public List<String> parserList(String text) {
        List<String> items = new ArrayList<>();
        if (text != null && text.length() > 0) {
            for (String item : text.split(SEPARATOR, -1)) {
                items.add(item);
            }
        }
        return items;
    }
}
