// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model;

/**
 * SQLite type of a column. LONG is stored as INTEGER.
 */
public enum SQLColumnType {
    INTEGER("INTEGER"),
    TEXT("TEXT"),
    LONG("INTEGER");

    public final String sqlType;

    SQLColumnType(String sqlType) {
        this.sqlType = sqlType;
    }
}
