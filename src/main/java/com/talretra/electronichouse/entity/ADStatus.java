/*
 * Holds the ad and app settings that are mapped from JSON by field annotations. Each ad network
 * has a status string, where "1" turns it on, and a weight that sets how likely an ad is to be
 * created. The three enable checks work out their answer on the first call and store it in public
 * Boolean fields, so a later change to a status field is seen only after the matching Boolean is
 * set back to null. The isCreate methods build on those checks with a random draw, and
 * visitWebSiteVip parses recommendUrl into a JSON array on demand and picks one URL from it.
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;
import com.xiaotian.util.UtilNotNull;

import org.json.JSONArray;
import org.json.JSONObject;

@JSONEntity
public class ADStatus {

	/**
	 * Shared default settings: all three networks are on with weight 80, and the VIP entry is
	 * shown. The field is not final, and changes to its fields are seen by every caller.
	 */
	public static ADStatus NORMAL=new ADStatus();
	public static final String STATUS_ENABLE="1";
	
	static{
		NORMAL.admobStatus=STATUS_ENABLE;
		NORMAL.admobWeight="80";
		
		NORMAL.gdtStatus=STATUS_ENABLE;
		NORMAL.gdtweight="80";
		
		NORMAL.ttStatus=STATUS_ENABLE;
		NORMAL.ttWeight="80";
		
		NORMAL.vipStatus="1";
	}
	
	public static void main(String[] args) {
		
	}
	
	@JSONField("admobStatus")
	public String admobStatus;
	@JSONField("admobWeight")
	public String admobWeight;
	@JSONField(name = "adOrder")
	public String adOrder;
	
	
	/**
	 * Stored result of isAdMobEnable(). Null means it has not been worked out yet.
	 */
	public Boolean isAdMobEnable;
	
	public boolean isAdMobEnable() {
		if (isAdMobEnable != null) {
			return isAdMobEnable;
		} else {
			isAdMobEnable = admobStatus == null ? false : STATUS_ENABLE.equals(admobStatus);
			return isAdMobEnable;
		}
	}
	
	/**
	 * True only when all three networks are off. Each check stores its result the first time it
	 * runs.
	 */
	public boolean isCloseAD(){
		return !isGDTEnable()&&!isAdMobEnable()&&!isTTEnable();
	}
	public boolean isCreateGoogleAD(){
		if(!isAdMobEnable())return false;
		boolean isWeight=false;
		try {
			// A null or non-numeric weight throws, and the catch turns that into false.
			double weight=Double.parseDouble(admobWeight);
			// Math.random()*10000%100 falls in [0,100), so a weight of 80 gives about an 80%
			// chance. A weight of 100 or more is always true, and 0 or less is never true.
			if(weight>Math.random()*10000%100)isWeight=true;
		} catch (Exception e) {
			isWeight=false;
		}
		
		return isWeight;
		
		
	}

	public boolean isCreateTTAD(){
		if(!isTTEnable())return false;
		boolean isWeight=false;
		try {
			double weight=Double.parseDouble(ttWeight);
			if(weight>Math.random()*10000%100)isWeight=true;
		} catch (Exception e) {
			isWeight=false;
		}
		
		return isWeight;
	}

	public boolean isCreateTXAD(){
		if(!isGDTEnable())return false;
		boolean isWeight=false;
		try {
			double weight=Double.parseDouble(gdtweight);
			if(weight>Math.random()*10000%100)isWeight=true;
		} catch (Exception e) {
			isWeight=false;
		}
		
		return isWeight;
	}
	
	
	@JSONField("gdtStatus")
	public String gdtStatus;
	@JSONField("gdtweight")
	public String gdtweight;
	
	public Boolean isGDTEnable;
	@JSONField("ttStatus")
	public String ttStatus;
	@JSONField("ttWeight")
	public String ttWeight;
	
	public Boolean isTTEnable;
	
	public boolean isGDTEnable() {
		if (isGDTEnable != null) {
			return isGDTEnable;
		} else {
			isGDTEnable = gdtStatus == null ? false : STATUS_ENABLE.equals(gdtStatus);
			return isGDTEnable;
		}
	}

	@JSONField(name = "id",type = 5)
	public Integer id;

	
	@JSONField(name = "vipStatus")
	public String vipStatus;
	public boolean isShowVip(){
		return "1".equals(vipStatus);
	}
	
	public boolean isTTEnable() {
		if (isTTEnable != null) {
			return isTTEnable;
		} else {
			isTTEnable = ttStatus == null ? false : STATUS_ENABLE.equals(ttStatus);
			return isTTEnable;
		}
	}

	
	@JSONField(name = "tdStatus")
	public String tdStatus;
	
	
	/**
	 * A null tdStatus gives false, because equals is called on the constant.
	 */
	public boolean isTodayEnable() {
		try {
			return STATUS_ENABLE.equals(tdStatus);
		} catch (Exception e) {
		}
		return false;
		
		
	}
	
	@JSONField(name="currentTime",type=2)
	public Long currentTime;
	
	
	@JSONField("appChannel")
	public String appChannel;
	
	@JSONField("appPackage")
	public String appPackage;
	
	@JSONField("appVersionName")
	public String appVersionName;
	@JSONField("appName")
	public String appName;
	
	@JSONField("recommendApp")
	public String recommendApp;
	@JSONField("recommendUrl")
	public String recommendUrl;
	
	public JSONArray recommendUrlModels;
	
	public String visitWebSiteVip(){
		// The parse is done once and kept. If it fails, the field stays null and the next call
		// tries again.
		if(recommendUrlModels==null&&UtilNotNull.check(recommendUrl)){
			try {
				recommendUrlModels=new JSONArray(recommendUrl);
			} catch (Exception e) {
			}
		}
		if(recommendUrlModels==null)return null;
		if(recommendUrlModels.length()<=0)return null;
		String result=null;
		for (int i = 0; i < recommendUrlModels.length(); i++) {
			JSONObject model=recommendUrlModels.optJSONObject(i);
			String url=model.optString("url");
			// A missing status becomes -1, so that entry fails the status == 2 test below.
			Integer status=model.optInt("status", -1);
			Double summation=model.optDouble("summation", 0);
			if(!UtilNotNull.check(url)||
					!UtilNotNull.check(status)||
					!UtilNotNull.check(summation))continue;
			// The first status-2 URL is kept as a fallback. Each status-2 entry then wins right
			// away with a chance of summation percent. Example: with A (summation 30) then B
			// (summation 100), A wins 30% of the time, and otherwise B always wins.
			if(2==status){
				if(result==null)result=url;
				double random=Math.random()*1000%100;
				if(summation>random){
					result=url;
					break;
				}
			}
		}
		return result;
	}

	
}
