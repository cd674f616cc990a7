/*
 * Exposes the NearlyRequest table through the library's SQLTableContentProvider and adds no
 * members.
 */
package com.talretra.electronichouse.database;

import com.xiaotian.model.provider.SQLTableContentProvider;

public class NearlyRequestProvider extends SQLTableContentProvider<NearlyRequest> {
}
