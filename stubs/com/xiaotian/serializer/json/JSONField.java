// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.serializer.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field read from the JSON key value() (or name(); the field's name when both are empty).
 * type() notes the value's kind (2 long, 3 text, 5 integer); the field's Java type decides the
 * conversion. serialize = false keeps the field out of JSON.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JSONField {
    String value() default "";

    String name() default "";

    int type() default 0;

    boolean serialize() default true;
}
