/*
 * Colour-code table for inductors. Each colour holds its Chinese and English name, an ARGB display
 * colour, a digit value, a multiplier and a tolerance as a fraction. A value of -1 means the
 * colour has no such role. The static arrays set the order in which each band role cycles, and
 * next and pre step through them with wrap-around. The colorFrom methods map numbers back to
 * colours, and the get*Image methods pick a drawable for each value.
 */
package com.talretra.electronichouse.entity;

import com.talretra.electronichouse.R;

import java.text.DecimalFormat;

public enum InductanceColor {
	/**
	 * Example: BROWN is digit 1, multiplier 10 and tolerance 0.01 (1%). GOLDEN and SILVER have
	 * digit -1, and WHITE has neither a multiplier nor a tolerance.
	 */
	BLACK("黑色","Black",0xff000000,0,1D,0.2D),
	BROWN("棕色","Brown",0xff623d2a,1,10D,0.01D),
	RED("红色","Red",0xffff0000,2,100D,0.02D),
	ORANGE("橙色","Orange",0xfff66921,3,1000D,-1D),
	YELLOW("黄色","Yellow",0xffffff00,4,10000D,-1D),
	GREEN("绿色","Green",0xff237a4d,5,100000D,0.005D),
	BLUE("蓝色","Blue",0xff0000ff,6,-1D,0.0025D),
	PURPLE("紫色","Purple",0xffa0169f,7,-1D,0.001D),
	GRAY("灰色","Gray",0xff888888,8,-1D,0.0005D),
	WHITE("白色","White",0xffffffff,9,-1D,-1D),
	GOLDEN("金色","Golden",0xfff8d143,-1,0.1D,0.05D),
	SILVER("银色","Silver",0xffced1cb,-1,0.01D,0.1D),
	;

	/**颜色名称*/
	private String nameColor;
	/**颜色英文名称*/
	private String nameColorEn;
	
	/**颜色*/
	private  int color;
	/**值*/
	private  int value;
	/**倍率*/
	private  double multiple;
	
	/**误差*/
	private  double range;
	
	
	InductanceColor(String nameColor,String nameColorEn,int color,int value,double multiple,double range){
		this.nameColor=nameColor;
		this.nameColorEn=nameColorEn;
		this.color=color;
		this.value=value;
		this.multiple=multiple;
		this.range=range;
	}
	
	
	/**
	 * Starts at BROWN and ends with BLACK, so digit d from 1 to 9 sits at index d-1.
	 * colorFromValue depends on this order.
	 */
	public static InductanceColor[] VALUES = new InductanceColor[]{
			InductanceColor.BROWN,
			InductanceColor.RED,
			InductanceColor.ORANGE,
			InductanceColor.YELLOW,
			InductanceColor.GREEN,
			InductanceColor.BLUE,
			InductanceColor.PURPLE,
			InductanceColor.GRAY,
			InductanceColor.WHITE,
			InductanceColor.BLACK
	};
	
	/**
	 * Multipliers in rising order: 0.01, 0.1, 1, 10 and so on up to 100000.
	 */
	public static InductanceColor[] MULTIPLE = new InductanceColor[]{
			InductanceColor.SILVER,
			InductanceColor.GOLDEN,
			InductanceColor.BLACK,
			InductanceColor.BROWN,
			InductanceColor.RED,
			InductanceColor.ORANGE,
			InductanceColor.YELLOW,
			InductanceColor.GREEN
	};
	
	/**
	 * Only colours with a tolerance of zero or more are here, so colorFromRange never uses a -1
	 * tolerance.
	 */
	public static InductanceColor[] RANGE = new InductanceColor[]{
			InductanceColor.BLACK,
			InductanceColor.SILVER,
			InductanceColor.BROWN,
			InductanceColor.RED,
			InductanceColor.GOLDEN,
			InductanceColor.GREEN,
			InductanceColor.PURPLE,
			InductanceColor.BLUE,
			InductanceColor.GRAY
	};
	
	public enum TYPE{
		VALUE,MULTIPLE,RANGE;
	}


	/**
	 * Returns the entry after this one. If this is the last entry or is not in the array, it wraps
	 * to values[0]. Example: BLACK.next(VALUES) gives BROWN. An empty array throws.
	 */
	public InductanceColor next(InductanceColor[] values){
		boolean justNext = false;
		for(InductanceColor color : values){
			if(this == color){
				justNext = true;
				continue;
			}
			
			if(justNext)return color;
		}
		
		return values[0];
	}
	
	/**
	 * Scans from the end. If this is at index 0, it wraps to the last entry, and if it is not
	 * found it also returns the last entry.
	 */
	public InductanceColor pre(InductanceColor[] values){
		for(int index = values.length - 1; index > -1;){
			if(this == values[index]){
				index--;
				if(index > -1){
					return values[index];
				} else {
					return values[values.length - 1];
				}
			} else {
				--index;
			}
		}
		
		return values[values.length - 1];
	}
	
	
	public int getColor() {
		return color;
	}

	/**值对应的颜色*/
	public static InductanceColor colorFromValue(int value){
		// Only digits 0 to 9 are accepted. Anything else throws. VALUES holds 1 to 9, then BLACK.
		if (value < 0 || value > 9) {
			throw new RuntimeException("读数超出范围");
		}
		// Example: 0 gives BLACK and 3 gives VALUES[2], which is ORANGE.
		return value == 0 ? BLACK : VALUES[value - 1];
	}

	/**倍率对应的颜色*/
	public static InductanceColor colorFromMultiple(double multiple){
		// Both numbers are compared as "#.##" strings, which stops small floating-point errors
		// from breaking a match. Example: 1000 formats to "1000" and matches ORANGE. Values not in
		// MULTIPLE throw.
		DecimalFormat decimalFormat = new DecimalFormat("#.##");//最多两位小数
		String formatted = decimalFormat.format(multiple);
		for(InductanceColor color : InductanceColor.MULTIPLE) {
			if(formatted.equals(decimalFormat.format(color.multiple)))return color;
		}
		throw new RuntimeException(String.format("倍率值(%1$s)超出范围",new DecimalFormat("#.##").format(multiple)));
	}

	/**颜色代表的倍率*/
	public double getMultiple() {
		return multiple;
	}

	/**描述倍率值的图片*/
	public int getMultipleImage(){
		// compareTo checks for exact equality. -1 gives the nan image, and a multiplier with no
		// image gives err.
		if(multiple<0)return R.drawable.nan;
		if(new Double(multiple).compareTo(0.1)==0)return R.drawable.num10s1;
		if(new Double(multiple).compareTo(0.01)==0)return R.drawable.num10s2;
		if(new Double(multiple).compareTo(1D)==0)return R.drawable.num1;
		if(new Double(multiple).compareTo(10D)==0)return R.drawable.num10;
		if(new Double(multiple).compareTo(100D)==0)return R.drawable.num10a2;
		if(new Double(multiple).compareTo(1000D)==0)return R.drawable.num10a3;
		if(new Double(multiple).compareTo(10000D)==0)return R.drawable.num10a4;
		if(new Double(multiple).compareTo(100000D)==0)return R.drawable.num10a5;
		if(new Double(multiple).compareTo(1000000D)==0)return R.drawable.num10a6;
		if(new Double(multiple).compareTo(10000000D)==0)return R.drawable.num10a7;
		if(new Double(multiple).compareTo(100000000D)==0)return R.drawable.num10a8;
		if(new Double(multiple).compareTo(1000000000D)==0)return R.drawable.num10a9;
		return R.drawable.err;
	}
	
	public String getNameColor() {
		return nameColor;
	}

	
	public String getNameColorEn() {
		return nameColorEn;
	}

	/**颜色代表的误差*/
	public double getRange() {
		return range;
	}
	/**描述误差值的图片*/
	public int getRangeImage(){
		// -1 gives the nan image, and a tolerance with no image gives err.
		if(range<0)return R.drawable.nan;
		if(new Double(range).compareTo(0.1)==0)return R.drawable.p10;
		if(new Double(range).compareTo(0.2)==0)return R.drawable.p20;
		if(new Double(range).compareTo(0.01)==0)return R.drawable.p1;
		if(new Double(range).compareTo(0.02)==0)return R.drawable.p2;
		if(new Double(range).compareTo(0.05)==0)return R.drawable.p5;
		if(new Double(range).compareTo(0.001)==0)return R.drawable.p01;
		if(new Double(range).compareTo(0.005)==0)return R.drawable.p05;
		if(new Double(range).compareTo(0.0025)==0)return R.drawable.p025;
		if(new Double(range).compareTo(0.0005)==0)return R.drawable.p005;
		return R.drawable.err;
	}
	
	
	/**颜色代表的值*/
	public int getValue() {
		return value;
	}
	/**误差环颜色,取 value*(1+误差) 最接近 range 的颜色*/
	public static InductanceColor colorFromRange(double range,double value){
		
		// The strict < below keeps the earlier entry when two are tied. If every distance is NaN,
		// nothing is replaced and SILVER is returned.
		double min = Double.MAX_VALUE;
		InductanceColor color = InductanceColor.SILVER;
		for(InductanceColor item : InductanceColor.RANGE){
			// Example: value 100, range 105. GOLDEN gives |105 - 100*1.05| = 0, which beats RED's
			// distance of 3 and SILVER's distance of 5.
			double distance = Math.abs(range - value * (item.range + 1));
			if(distance < min){
				min = distance;
				color = item;
			} else continue;
		}
		
		
		
		return color;
	}
	
	/**描述值的图片*/
	public int getValueImage(){

		// -1 is used by GOLDEN and SILVER, which have no digit.
		if(value<0)return R.drawable.nan;
		
		if(value==0)return R.drawable.num0;
		if(value==1)return R.drawable.num1;
		if(value==2)return R.drawable.num2;
		if(value==3)return R.drawable.num3;
		if(value==4)return R.drawable.num4;
		if(value==5)return R.drawable.num5;
		if(value==6)return R.drawable.num6;
		if(value==7)return R.drawable.num7;
		if(value==8)return R.drawable.num8;
		if(value==9)return R.drawable.num9;
		
		return R.drawable.err;
	}
}
