/*
 * Holds the band colours chosen for an inductor, together with its band layout, and formats them
 * as text. value() gives the inductance from the first two digit bands times the multiplier of the
 * third. The fourth band (tolerance) appears only in the FOUR text and never affects the value.
 * Layouts other than THREE and FOUR fall back to Object.toString().
 */
package com.talretra.electronichouse.entity;

public class InductanceColorResult {
	InductanceColorType type;
	InductanceColor color1;
	InductanceColor color2;
	InductanceColor color3;
	InductanceColor color4;
	
	/**
	 * color4 may be null for a three-band result, because the THREE text never reads it.
	 */
	public InductanceColorResult(InductanceColorType type, InductanceColor color1, InductanceColor color2, InductanceColor color3, InductanceColor color4){
		this.type = type;
		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;
		this.color4 = color4;
	}
	
	@Override
	public String toString() {
		// A null type throws NullPointerException here, because switch is called on an enum.
		switch (type) {
			case THREE:{
				StringBuilder builder = new StringBuilder();
				builder.append("{");
				builder.append(color1.getNameColor());
				builder.append(": ");
				builder.append(color1.getValue());
				builder.append(",");
				builder.append(color2.getNameColor());
				builder.append(": ");
				builder.append(color2.getValue());
				builder.append(",");
				builder.append(color3.getNameColor());
				builder.append(": ");
				builder.append(color3.getMultiple());
				builder.append(" L=");
				builder.append(value(color1, color2, color3, color4));
				builder.append("}");
				return builder.toString();
			}
			case FOUR:{
				StringBuilder builder = new StringBuilder();
				builder.append("{");
				builder.append(color1.getNameColor());
				builder.append(": ");
				builder.append(color1.getValue());
				builder.append(",");
				builder.append(color2.getNameColor());
				builder.append(": ");
				builder.append(color2.getValue());
				builder.append(",");
				builder.append(color3.getNameColor());
				builder.append(": ");
				builder.append(color3.getMultiple());
				builder.append(",");
				builder.append(color4.getNameColor());
				builder.append(": ");
				builder.append(color4.getRange());
				builder.append(" L=");
				builder.append(value(color1, color2, color3, color4));
				builder.append("}");
				return builder.toString();
			}
			default:
				break;
		}
		return super.toString();
	}
	
	/**
	 * Uses its parameters rather than the fields, and ignores color4. Example: BROWN(1), BLACK(0),
	 * RED(100) gives (1*10+0)*100 = 1000.
	 */
	public double value(InductanceColor color1, InductanceColor color2, InductanceColor color3, InductanceColor color4){
		return (color1.getValue() * 10 + color2.getValue()) * color3.getMultiple();
	}
}
