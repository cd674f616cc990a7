// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.serializer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds entities from JSON through their @JSONField fields (the class's own and its
 * superclasses'). Integer, Long, Double, Float, Boolean and String fields (boxed or primitive)
 * are converted from numbers, booleans or text; other field types take the JSON value when it
 * fits. A key that is missing, or a value that can't be converted, leaves the field as it is;
 * JSON null sets a boxed field to null.
 */
public class JSONSerializer {
    /** Code of the exception thrown when the entity class has no usable no-argument constructor. */
    private static final int CODE_NO_CONSTRUCTOR = 1;

    public JSONSerializer() {
    }

    /**
     * A new instance of entityClass filled from json, or null when json is null.
     */
    @SuppressWarnings("unchecked")
    public <T> T deSerialize(JSONObject json, Class<?> entityClass) throws JSONSerializingException {
        if (json == null) {
            return null;
        }
        Object entity;
        try {
            Constructor<?> constructor = entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONSerializingException(CODE_NO_CONSTRUCTOR);
        }
        for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                JSONField annotation = field.getAnnotation(JSONField.class);
                if (annotation == null || !annotation.serialize() || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String key = annotation.value().length() > 0 ? annotation.value()
                        : annotation.name().length() > 0 ? annotation.name() : field.getName();
                if (!json.has(key)) {
                    continue;
                }
                setField(entity, field, json.opt(key));
            }
        }
        return (T) entity;
    }

    /**
     * A List of entityClass instances, one per object in the array (other elements are skipped),
     * or null when array is null.
     */
    @SuppressWarnings("unchecked")
    public <T> T deSerialize(JSONArray array, Class<?> entityClass) throws JSONSerializingException {
        if (array == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(deSerialize(item, entityClass));
            }
        }
        return (T) list;
    }

    private static void setField(Object entity, Field field, Object value) {
        Class<?> type = field.getType();
        Object converted;
        try {
            if (value == null || value == JSONObject.NULL) {
                if (type.isPrimitive()) {
                    return;
                }
                converted = null;
            } else if (type == String.class) {
                converted = value.toString();
            } else if (type == Integer.class || type == int.class) {
                converted = value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
            } else if (type == Long.class || type == long.class) {
                converted = value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
            } else if (type == Double.class || type == double.class) {
                converted = value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
            } else if (type == Float.class || type == float.class) {
                converted = value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
            } else if (type == Boolean.class || type == boolean.class) {
                if (value instanceof Boolean) {
                    converted = value;
                } else if (value instanceof Number) {
                    converted = ((Number) value).intValue() != 0;
                } else {
                    String text = value.toString().trim();
                    converted = "true".equalsIgnoreCase(text) || "1".equals(text);
                }
            } else if (type.isInstance(value)) {
                converted = value;
            } else {
                return;
            }
            field.setAccessible(true);
            field.set(entity, converted);
        } catch (NumberFormatException | IllegalAccessException e) {
            // leaves the field as it is
        }
    }
}
