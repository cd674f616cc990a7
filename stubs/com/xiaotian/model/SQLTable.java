// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The table an entity lives in and the database file holding it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SQLTable {
    /** How databaseName is read: CONSTANT takes it as the file name as written. */
    enum DatabaseNameType {
        CONSTANT
    }

    DatabaseNameType databaseType() default DatabaseNameType.CONSTANT;

    String databaseName();

    String name();

    int version() default 1;
}
