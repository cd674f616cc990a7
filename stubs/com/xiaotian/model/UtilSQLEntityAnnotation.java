// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps an entity's @SQLId and @SQLColumn fields (its own and its superclasses') to ContentValues
 * and back. Subclass it as UtilSQLEntityAnnotation&lt;Entity&gt; and return that subclass from
 * getExtendsedClass(); the entity type is read from its generic superclass.
 */
public abstract class UtilSQLEntityAnnotation<T> {
    /** Column of the @SQLId field. */
    public static final String ID_COLUMN = "_id";

    private Class<T> entityClass;

    /**
     * The class that extends UtilSQLEntityAnnotation with the entity type as its argument.
     */
    public abstract Class<?> getExtendsedClass();

    /**
     * Non-null field values by column name; null fields are left out, so an insert takes the
     * column defaults and an update keeps the stored values.
     */
    public ContentValues serialize(T entity) {
        ContentValues values = new ContentValues();
        for (Field field : getColumnFields(entity.getClass())) {
            Object value;
            try {
                value = field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                continue;
            }
            String column = getColumnName(field);
            if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /**
     * A new entity filled from the cursor's current row. Columns the cursor lacks leave their
     * fields unset.
     */
    public T deSerialize(Cursor cursor) throws SQLException {
        Class<T> cls = getEntityClass();
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : getColumnFields(cls)) {
                int index = cursor.getColumnIndex(getColumnName(field));
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(entity, null);
                    }
                } else if (type == Integer.class || type == int.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == Double.class || type == double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == Float.class || type == float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == Short.class || type == short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == Boolean.class || type == boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new SQLException("Can't read " + cls.getName() + " from the cursor", e);
        }
    }

    /**
     * The column names of the entity, "_id" included.
     */
    public static String[] getSQLEntityProjects(Class<?> cls) {
        List<Field> fields = getColumnFields(cls);
        String[] projection = new String[fields.size()];
        for (int i = 0; i < projection.length; i++) {
            projection[i] = getColumnName(fields.get(i));
        }
        return projection;
    }

    /**
     * The stored fields of the class and its superclasses (made accessible): those with @SQLId,
     * and those with @SQLColumn unless it says persistent = false.
     */
    public static List<Field> getColumnFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                SQLColumn column = field.getAnnotation(SQLColumn.class);
                if (field.isAnnotationPresent(SQLId.class) || (column != null && column.persistent())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * "_id" for the @SQLId field, else the @SQLColumn name, else the field name.
     */
    public static String getColumnName(Field field) {
        if (field.isAnnotationPresent(SQLId.class)) {
            return ID_COLUMN;
        }
        SQLColumn column = field.getAnnotation(SQLColumn.class);
        if (column != null && column.name().length() > 0) {
            return column.name();
        }
        return field.getName();
    }

    @SuppressWarnings("unchecked")
    private Class<T> getEntityClass() {
        if (entityClass == null) {
            Type superType = getExtendsedClass().getGenericSuperclass();
            Type argument = ((ParameterizedType) superType).getActualTypeArguments()[0];
            entityClass = (Class<T>) (argument instanceof ParameterizedType
                    ? ((ParameterizedType) argument).getRawType() : argument);
        }
        return entityClass;
    }
}
