/*
 * Lists the band layouts (three, four or five colour rings). Each band holds a persisted
 * preference with its own key and a default ResistanceColor, so the last chosen colours are
 * remembered for each layout. Bands a layout does not use are set to null, so THREE has no color4
 * or color5 and FOUR has no color5. Callers must go by the layout before reading those bands.
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

public enum CapacitanceColorType {
	/**三色环*/
	THREE(StringPreference.ofEnum("CapacitanceColorType.three.color1", ResistanceColor.RED, ResistanceColor.class),//环1颜色
			StringPreference.ofEnum("CapacitanceColorType.three.color2", ResistanceColor.BLACK, ResistanceColor.class),//环2颜色
			StringPreference.ofEnum("CapacitanceColorType.three.color3", ResistanceColor.RED, ResistanceColor.class)),//环3颜色
	/**四色环*/
	FOUR(StringPreference.ofEnum("CapacitanceColorType.four.color1", ResistanceColor.BROWN, ResistanceColor.class),//环1颜色
			StringPreference.ofEnum("CapacitanceColorType.four.color2", ResistanceColor.RED, ResistanceColor.class),//环2颜色
			StringPreference.ofEnum("CapacitanceColorType.four.color3", ResistanceColor.BLACK, ResistanceColor.class),//环3颜色
			StringPreference.ofEnum("CapacitanceColorType.four.color4", ResistanceColor.BROWN, ResistanceColor.class)),//环4颜色
	/**五色环*/
	FIVE(StringPreference.ofEnum("CapacitanceColorType.five.color1", ResistanceColor.BROWN, ResistanceColor.class),//环1颜色
			StringPreference.ofEnum("CapacitanceColorType.five.color2", ResistanceColor.RED, ResistanceColor.class),//环2颜色
			StringPreference.ofEnum("CapacitanceColorType.five.color3", ResistanceColor.BLACK, ResistanceColor.class),//环3颜色
			StringPreference.ofEnum("CapacitanceColorType.five.color4", ResistanceColor.BLACK, ResistanceColor.class),//环4颜色
			StringPreference.ofEnum("CapacitanceColorType.five.color5", ResistanceColor.BROWN, ResistanceColor.class));//环5颜色

	/**环1颜色*/
	public final Preference<ResistanceColor> color1;
	/**环2颜色*/
	public final Preference<ResistanceColor> color2;
	/**环3颜色*/
	public final Preference<ResistanceColor> color3;
	/**环4颜色*/
	public final Preference<ResistanceColor> color4;
	/**环5颜色*/
	public final Preference<ResistanceColor> color5;

	/**
	 * Three-band layout: color4 and color5 are null.
	 */
	CapacitanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2, Preference<ResistanceColor> color3) {

		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;
		this.color4=null;
		this.color5=null;
	}
	/**
	 * Four-band layout: only color5 is null.
	 */
	CapacitanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2, Preference<ResistanceColor> color3,Preference<ResistanceColor> color4) {

		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;
		this.color4=color4;
		this.color5=null;
	}
	
	/**
	 * Five-band layout: all five bands are set.
	 */
	CapacitanceColorType(Preference<ResistanceColor> color1, Preference<ResistanceColor> color2, Preference<ResistanceColor> color3,Preference<ResistanceColor> color4,Preference<ResistanceColor> color5) {

		this.color1 = color1;
		this.color2 = color2;
		this.color3 = color3;
		this.color4=color4;
		this.color5=color5;
	}
	
}
