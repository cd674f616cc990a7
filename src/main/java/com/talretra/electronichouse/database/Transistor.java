/*
 * Describes one transistor entry, mapped to a SQL table and to JSON, with deleted, id and
 * operationId inherited from BaseEntity and exposed to PagedDataLoader through operationId() and
 * recordId(). The cover column holds either one URL or the text of a JSON array of URLs.
 * hasMultiCover parses an array into the in-memory covers list; getFirstCover reads that list, and
 * appendCover and deleteCover edit it and then write the array text back into cover. The rows
 * column holds a JSON array that createRows turns into TransistorRow objects, and
 * TransistorRow.toJSONObject builds one such element. Once covers is built the cover methods read
 * it, and setCover does not reset it.
 */
package com.talretra.electronichouse.database;

import com.talretra.electronichouse.common.LogUtil;
import com.talretra.electronichouse.net.PagedDataLoader;
import com.xiaotian.model.SQLColumn;
import com.xiaotian.model.SQLColumnType;
import com.xiaotian.model.SQLEntity;
import com.xiaotian.model.SQLTable;
import com.xiaotian.model.provider.SQLContentProvider;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;
import com.xiaotian.util.UtilNotNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SQLEntity()
@SQLTable(databaseType = SQLTable.DatabaseNameType.CONSTANT, databaseName = "transistor.db", name = "table_transistor", version = 3)
@SQLContentProvider(authorities = "com.talretra.electronichouse.database.Transistor", contentPath = "transistor")
@JSONEntity()
public class Transistor extends BaseEntity implements PagedDataLoader.SyncableRecord {

	// =====================================
	// fields
	// =====================================
	@JSONField(name = "ad", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "ad")
	private Integer ad;
	@JSONField(name = "author", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "author")
	private String author;
	@JSONField(name = "authorId", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "authorId")
	private String authorId;
	@JSONField(name = "category")
	@SQLColumn(type = SQLColumnType.TEXT, name = "category")
	private String category;
	@JSONField(name = "comment", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "comment")
	private Integer comment;
	@JSONField(name = "copyright", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "copyright")
	private String copyright;
	/**
	 * Either a single URL or JSON array text; hasMultiCover treats it as an array only when it
	 * starts with "[".
	 */
	@JSONField(name = "cover")
	@SQLColumn(name = "cover")
	private String cover;
	/**
	 * Parsed form of an array cover, and never persisted or serialized. Null means it has not been
	 * parsed yet or cover is not an array; once it is set, it takes priority over cover in
	 * hasMultiCover and getFirstCover.
	 */
	@JSONField(serialize = false)
	@SQLColumn(persistent = false)
	public List<String> covers;
	@JSONField(name = "createTime", type = 2)
	@SQLColumn(type = SQLColumnType.LONG, name = "createTime")
	private Long createTime;
	@JSONField(name = "description", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "description")
	private String description;
	@JSONField(name = "detail", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "detail")
	private String detail;
	@JSONField(name = "favorite", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "favorite")
	private Integer favorite;
	@JSONField(name = "favoriteTime", type = 2)
	@SQLColumn(type = SQLColumnType.LONG, name = "favoriteTime")
	private Long favoriteTime;
	@SQLColumn(type = SQLColumnType.INTEGER, name = "hadAllDetail", defaultValue = "0")
	@JSONField(name = "hadAllDetail", type = 5)
	private Integer hadAllDetail;
	@JSONField(name = "hot", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "hot")
	private Integer hot;
	@JSONField(name = "liked", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "liked")
	private Integer liked;
	@JSONField(name = "model")
	@SQLColumn(name = "model")
	private String model;
	@JSONField(name = "recommend", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "recommend")
	private Integer recommend;
	@JSONField(name = "rejectNote")
	@SQLColumn(type = SQLColumnType.TEXT, name = "rejectNote")
	private String rejectNote;
	/**
	 * Not persisted or serialized; nothing in this class assigns it.
	 */
	@JSONField(serialize = false)
	@SQLColumn(persistent = false)
	public TransistorRow row;
	/**
	 * JSON array text whose objects carry the keys type, title, subTitle, content, image, scale,
	 * note and warning, as read by createRows.
	 */
	@JSONField(name = "rows", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "rows")
	private String rows;
	@JSONField(name = "shared", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "shared")
	private Integer shared;
	@JSONField(name = "status", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "status")
	private Integer status;
	@JSONField(name = "syncData", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "syncData", defaultValue = "1")
	private Integer syncData;
	@JSONField(name = "tip", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "tip")
	private String tip;
	@JSONField(name = "title")
	@SQLColumn(name = "title")
	private String title;
	/**
	 * Returned by recordId as the id PagedDataLoader sees for this record.
	 */
	@JSONField(name = "transistorId")
	@SQLColumn(name = "transistorId")
	private String transistorId;
	@JSONField(name = "type", type = 5)
	@SQLColumn(type = SQLColumnType.INTEGER, name = "type")
	private Integer type;
	@JSONField(name = "url", type = 3)
	@SQLColumn(type = SQLColumnType.TEXT, name = "url")
	private String url;

	// =====================================
	// methods
	// =====================================
	public void appendCover(String url) {
		// hasMultiCover first loads an array cover into covers, so the URLs already there are
		// kept. A cover that is one plain URL, or empty, starts a new empty list, and the plain
		// URL is not carried over: cover "a.png" followed by appendCover("b.png") gives cover
		// ["b.png"].
		if (!hasMultiCover()) {
			covers = new ArrayList<String>();
		}
		covers.add(url);
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < covers.size(); i++) {
				array.put(covers.get(i));
			}
			// Rewrites cover from the whole list each time, so the persisted column matches
			// covers.
			cover = array.toString();
		} catch (Exception ex) {
			LogUtil.printException(ex);
		}
	}

	/**
	 * Builds a new TransistorRow for each array element and reads each key with optString, so a
	 * missing key becomes an empty string. Returns null when rows fails UtilNotNull.check; if
	 * parsing throws partway, the rows built before the failure are returned.
	 */
	public List<TransistorRow> createRows() {
		if (!UtilNotNull.check(rows)) {
			return null;
		}
		List<TransistorRow> list = new ArrayList<TransistorRow>();
		try {
			JSONArray array = new JSONArray(rows);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				TransistorRow row = new TransistorRow();
				row.type = obj.optString("type");
				row.title = obj.optString("title");
				row.subTitle = obj.optString("subTitle");
				row.content = obj.optString("content");
				row.image = obj.optString("image");
				row.scale = obj.optString("scale");
				row.note = obj.optString("note");
				row.warning = obj.optString("warning");
				list.add(row);
			}
		} catch (Exception ex) {
			LogUtil.printException(ex);
		}
		return list;
	}

	/**
	 * Acts only when cover is set and covers has already been built, for example by an earlier
	 * hasMultiCover or getFirstCover call; otherwise it returns with nothing changed.
	 */
	public void deleteCover(int index) {
		if (!UtilNotNull.check(cover)) {
			return;
		}
		if (covers == null) {
			return;
		}
		// An index outside the list throws IndexOutOfBoundsException inside the try, which is
		// logged, and both covers and cover stay unchanged.
		try {
			covers.remove(index);
			JSONArray array = new JSONArray();
			for (int i = 0; i < covers.size(); i++) {
				array.put(covers.get(i));
			}
			cover = array.toString();
		} catch (Exception ex) {
			LogUtil.printException(ex);
		}
	}

	public Integer getAd() {
		return ad;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getCategory() {
		return category;
	}

	public Integer getComment() {
		return comment;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getCover() {
		return cover;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public String getDetail() {
		return detail;
	}

	public Integer getFavorite() {
		return favorite;
	}

	public Long getFavoriteTime() {
		return favoriteTime;
	}

	/**
	 * For an array cover, returns its first URL, or null when it is empty. Otherwise cover itself
	 * is the single URL. The hasMultiCover call may parse cover into covers as a side effect.
	 */
	public String getFirstCover() {
		if (!UtilNotNull.check(cover)) {
			return null;
		}
		if (hasMultiCover()) {
			return covers.isEmpty() ? null : covers.get(0);
		} else {
			return cover;
		}
	}

	public Integer getHadAllDetail() {
		return hadAllDetail;
	}

	public Integer getHot() {
		return hot;
	}

	public Integer getLiked() {
		return liked;
	}

	public String getModel() {
		return model;
	}

	public Integer getRecommend() {
		return recommend;
	}

	public String getRejectNote() {
		return rejectNote;
	}

	public String getRows() {
		return rows;
	}

	public Integer getShared() {
		return shared;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getSyncData() {
		return syncData;
	}

	public String getTip() {
		return tip;
	}

	public String getTitle() {
		return title;
	}

	public String getTransistorId() {
		return transistorId;
	}

	public Integer getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns true at once whenever covers exists, including a list started by appendCover.
	 * Otherwise only a non-empty cover that begins with "[" is parsed; a parse failure resets
	 * covers to null and returns false, so the next call parses again.
	 */
	public boolean hasMultiCover() {
		if (covers != null) {
			return true;
		}
		if (!UtilNotNull.check(cover)) {
			return false;
		}
		if (!cover.startsWith("[")) {
			return false;
		}
		try {
			// Assigned before parsing, so from here on covers is non-null and the first check
			// returns true on every later call, unless the parse fails and it is reset to null.
			covers = new ArrayList<String>();
			JSONArray array = new JSONArray(cover);
			for (int i = 0; i < array.length(); i++) {
				covers.add(array.getString(i));
			}
			return true;
		} catch (Exception ex) {
			LogUtil.printException(ex);
			covers = null;
		}
		return false;
	}

	/**
	 * 获取此对象的操作id
	 *
	 * @return 此对象的操作id
	 */
	@Override
	public String operationId() {
		// Reads the operationId field inherited from BaseEntity.
		return getOperationId();
	}

	/**
	 * 获取此对象的记录id
	 *
	 * @return 此对象的记录id
	 */
	@Override
	public String recordId() {
		return transistorId;
	}

	public void setAd(Integer ad) {
		this.ad = ad;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setComment(Integer comment) {
		this.comment = comment;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	public void setFavoriteTime(Long favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

	public void setHadAllDetail(Integer hadAllDetail) {
		this.hadAllDetail = hadAllDetail;
	}

	public void setHot(Integer hot) {
		this.hot = hot;
	}

	public void setLiked(Integer liked) {
		this.liked = liked;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setRecommend(Integer recommend) {
		this.recommend = recommend;
	}

	public void setRejectNote(String rejectNote) {
		this.rejectNote = rejectNote;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public void setShared(Integer shared) {
		this.shared = shared;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setSyncData(Integer syncData) {
		this.syncData = syncData;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransistorId(String transistorId) {
		this.transistorId = transistorId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Plain holder for one element of the rows array; its field names match the JSON keys that
	 * createRows reads and toJSONObject writes.
	 */
	public static class TransistorRow {
		public String content;
		public String image;
		public String note;
		public String scale;
		public String subTitle;
		public String title;
		public String type;
		public String warning;

		/**
		 * Creates the object only when it reaches the first field that passes UtilNotNull.check,
		 * so a row with no such field returns null instead of an empty object. Example: with only
		 * title "A" set, the result is {"title":"A"}.
		 */
		public JSONObject toJSONObject() {
			JSONObject obj = null;
			try {
				if (UtilNotNull.check(type)) {
					obj = new JSONObject();
					obj.put("type", type);
				}
				if (UtilNotNull.check(title)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("title", title);
				}
				if (UtilNotNull.check(subTitle)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("subTitle", subTitle);
				}
				if (UtilNotNull.check(content)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("content", content);
				}
				if (UtilNotNull.check(image)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("image", image);
				}
				if (UtilNotNull.check(scale)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("scale", scale);
				}
				if (UtilNotNull.check(note)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("note", note);
				}
				if (UtilNotNull.check(warning)) {
					if (obj == null) {
						obj = new JSONObject();
					}
					obj.put("warning", warning);
				}
			} catch (Exception ex) {
				// If a put fails, the error is logged and the object built so far is returned.
				LogUtil.printException(ex);
			}
			return obj;
		}
	}
}
