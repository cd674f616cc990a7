/*
 * Banner item mapped from JSON by annotations and also Java-Serializable. Its image can come from
 * a URL, a base64 string or a resource id, and it carries title, author, description, creation
 * time, id and type. The class has only plain getters and setters, with no checks on the values.
 */
package com.talretra.electronichouse.entity;

import com.talretra.electronichouse.database.Transistor;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class Banner implements Serializable {
	/**
	 * Fixed stream version. Changing it stops Banners written by Java serialization under the old
	 * value from being read back.
	 */
	private static final long serialVersionUID = 1L;
	
	@JSONField(name ="image")
	private String image;
	@JSONField(name ="imageBase64")
	private String imageBase64;
	@JSONField(name = "imageRes")
	private Integer imageRes;
	@JSONField(name ="params")
	private String params;

	@JSONField(name="title")
	private String title;
	@JSONField(name ="author")
	private String author;
	@JSONField(name ="description")
	private String description;
	@JSONField(name ="createTime")
	private Long createTime;
	
	
	@JSONField(name ="id",type=5)
	private Integer id;
	
	@JSONField(name ="type",type=5)
	private Integer type;
	

	/**
	 * serialize = false keeps this field out of JSON output. It is still a normal field for Java
	 * serialization, so writing a Banner whose transistor is not null needs Transistor to be
	 * Serializable at runtime, or NotSerializableException is thrown.
	 */
	@JSONField(serialize = false)
	private Transistor transistor;

	
	
	/**
	 * Static access to the stream version constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getAuthor() {
		return author;
	}
	public Long getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getImageBase64() {
		return imageBase64;
	}
	
	public Integer getImageRes() {
		return imageRes;
	}

	public String getParams() {
		return params;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Transistor getTransistor() {
		return transistor;
	}
	
	public Integer getType() {
		return type;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}
	public void setImageBase64(String imageBase64) {
		this.imageBase64 = imageBase64;
	}
	public void setImageRes(Integer imageRes) {
		this.imageRes = imageRes;
	}

	public void setParams(String params) {
		this.params = params;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public void setTransistor(Transistor transistor) {
		this.transistor = transistor;
	}

	
	public void setType(Integer type) {
		this.type = type;
	}
}
