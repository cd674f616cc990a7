// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The content provider serving an entity's table: its URI is content://authorities/contentPath.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLContentProvider {
    String authorities();

    String contentPath();
}
