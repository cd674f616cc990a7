// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field stored in a column. An empty name means the field's name; an empty defaultValue means
 * no DEFAULT clause; persistent = false keeps the field out of the table.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLColumn {
    SQLColumnType type() default SQLColumnType.TEXT;

    String name() default "";

    String defaultValue() default "";

    boolean persistent() default true;
}
