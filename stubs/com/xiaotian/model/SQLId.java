// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The row id field: column "_id", INTEGER PRIMARY KEY AUTOINCREMENT.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SQLId {
}
