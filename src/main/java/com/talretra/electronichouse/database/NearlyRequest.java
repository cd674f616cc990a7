/*
 * Records, for one identity such as a tag or an author, the span of ids already requested as a
 * text minimum and maximum, plus a running count and a date. The containment checks compare a
 * given span against the stored [idMin, idMax], and updateData widens that span and adds to count.
 * Every comparison uses compareToIgnoreCase, so ids order as text and not as numbers: "9" sorts
 * above "10".
 */
package com.talretra.electronichouse.database;

import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLEntity;
import com.xiaotian.model.SQLId;
import com.xiaotian.model.SQLTable;
import com.xiaotian.model.provider.SQLContentProvider;
import com.xiaotian.util.UtilNotNull;

import java.io.Serializable;
import java.util.List;

/**
 * 表示某一个标识的最近请求. 标识可以是一个标签、一个作者等, 记录其已请求的id范围和数量.
 */
@SQLEntity()
@SQLTable(databaseType = SQLTable.DatabaseNameType.CONSTANT, databaseName = "nearlyRequest.db", name = "nearly_request", version = 3)
@SQLContentProvider(authorities = "com.talretra.electronichouse.database.NearlyRequest", contentPath = "nearlyRequest")
public class NearlyRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	// =====================================
	// field
	// =====================================
	@SQLColumn(type = SQLColumnType.INTEGER, name = "count")
	private Integer count;
	@SQLColumn(type = SQLColumnType.LONG, name = "date")
	private Long date;
	@SQLId()
	private Integer id;
	@SQLColumn(type = SQLColumnType.TEXT, name = "idMax")
	private String idMax;
	@SQLColumn(type = SQLColumnType.TEXT, name = "idMin")
	private String idMin;
	@SQLColumn(type = SQLColumnType.TEXT, name = "idOperation")
	private String idOperation; // 当前请求的id
	@SQLColumn(type = SQLColumnType.TEXT, name = "identity")
	private String identity; // 标记具体的标签、作者等
	@SQLColumn(type = SQLColumnType.INTEGER, name = "type")
	private Integer type; // 标记是什么内容

	// =====================================
	// methods
	// =====================================
	public Integer getCount() {
		return count;
	}

	public Long getDate() {
		return date;
	}

	public Integer getId() {
		return id;
	}

	public String getIdMax() {
		return idMax;
	}

	public String getIdMin() {
		return idMin;
	}

	public String getIdOperation() {
		return idOperation;
	}

	public String getIdentity() {
		return identity;
	}

	public Integer getType() {
		return type;
	}

	/**
	 * True when the two spans overlap, meaning this idMax is not below the other's idMin and this
	 * idMin is not above the other's idMax. Example: stored [b, d] and other [d, f] meet at d, so
	 * the result is true. Both objects need idMin and idMax set.
	 */
	public boolean isContainIds(NearlyRequest request) {
		if (request == null) {
			return false;
		}
		String otherMin = request.idMin;
		String otherMax = request.idMax;
		if (idMax.compareToIgnoreCase(otherMin) < 0) {
			return false;
		}
		return idMin.compareToIgnoreCase(otherMax) <= 0;
	}

	/**
	 * Takes the first and last list elements as the span's bounds, so the list must already be
	 * sorted ascending, then applies the same overlap test as the other overload.
	 */
	public boolean isContainIds(List<String> ids) {
		if (!UtilNotNull.check(ids)) {
			return false;
		}
		String min = ids.get(0);
		String max = ids.get(ids.size() - 1);
		if (min.compareToIgnoreCase(idMax) > 0) {
			return false;
		}
		return max.compareToIgnoreCase(idMin) >= 0;
	}

	/**
	 * True when the given span reaches outside the stored one at either end. Example: with stored
	 * [c, m], given [d, z] is true since z > m, and given [d, k] is false. Returns false when
	 * either bound fails UtilNotNull.check.
	 */
	public boolean notContainIds(String min, String max) {
		if (!UtilNotNull.check(min)) {
			return false;
		}
		if (!UtilNotNull.check(max)) {
			return false;
		}
		if (max.compareToIgnoreCase(idMax) > 0) {
			return true;
		} else {
			return min.compareToIgnoreCase(idMin) < 0;
		}
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setIdMax(String idMax) {
		this.idMax = idMax;
	}

	public void setIdMin(String idMin) {
		this.idMin = idMin;
	}

	public void setIdOperation(String idOperation) {
		this.idOperation = idOperation;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Widens the stored span to take in the other request's bounds; unlike the three-argument
	 * overload, count is left as it is.
	 */
	public void updateData(NearlyRequest request) {
		if (request == null) {
			return;
		}
		if (request.getIdMax().compareToIgnoreCase(idMax) > 0) {
			idMax = request.getIdMax();
		}
		if (request.getIdMin().compareToIgnoreCase(idMin) < 0) {
			idMin = request.getIdMin();
		}
	}

	public void updateData(String idMax, String idMin, int count) {
		if (idMax.compareToIgnoreCase(this.idMax) > 0) {
			this.idMax = idMax;
		}
		if (idMin.compareToIgnoreCase(this.idMin) < 0) {
			this.idMin = idMin;
		}
		// A null count counts as zero: stored 20 plus 10 gives 30, and stored null plus 10 gives
		// 10.
		this.count = this.count != null ? count + this.count : count;
	}
}
