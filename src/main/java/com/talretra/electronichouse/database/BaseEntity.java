/*
 * Base for the database entities: holds a deleted flag, a row id and an operation id, each
 * annotated for both SQL column mapping and JSON mapping, with plain getters and setters. The
 * deleted value uses the JSON key "delete" but the column "deleted", which defaults to "0".
 */
package com.talretra.electronichouse.database;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLEntity;
import com.xiaotian.model.SQLId;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

import java.io.Serializable;

@SQLEntity()
@JSONEntity()
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// =====================================
	// fields
	// =====================================
	@JSONField(name = "delete", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "deleted", defaultValue = "0")
	private Integer deleted;
	/**
	 * Marked serialize = false, so the row id stays out of JSON output while it serves as the SQL
	 * id.
	 */
	@JSONField(serialize = false)
	@SQLId()
	private Integer id;
	@JSONField(name = "operationId")
	@SQLColumn(type = SQLColumnType.TEXT, name = "operation_id")
	private String operationId;

	// =====================================
	// methods
	// =====================================
	public Integer getDeleted() {
		return deleted;
	}

	public Integer getId() {
		return id;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setDeleted(Integer deleted) {
		this.deleted = deleted;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
}
