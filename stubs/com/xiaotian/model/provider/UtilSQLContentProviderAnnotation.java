// Stands in for the com.xiaotian utility library, which no registry serves.
package com.xiaotian.model.provider;

import android.net.Uri;

/**
 * Reads @SQLContentProvider.
 */
public final class UtilSQLContentProviderAnnotation {
    private UtilSQLContentProviderAnnotation() {
    }

    /**
     * content://authorities/contentPath of the entity's @SQLContentProvider.
     */
    public static Uri getContentURI(Class<?> entityClass) {
        SQLContentProvider provider = entityClass.getAnnotation(SQLContentProvider.class);
        if (provider == null) {
            throw new IllegalArgumentException(entityClass.getName() + " has no @SQLContentProvider");
        }
        return new Uri.Builder()
                .scheme("content")
                .authority(provider.authorities())
                .appendPath(provider.contentPath())
                .build();
    }
}
