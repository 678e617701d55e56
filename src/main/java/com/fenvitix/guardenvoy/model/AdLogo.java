/*
 * Describes one advertisement or logo slot, identified by a position string from "1" to "5", with
 * an image reference and a version number kept as a string. The position selects the slot's image
 * file names and the preference key, read and written through Util, that holds the last number
 * handled. haveNewNum compares the current num with that stored value, saveNum writes it, and
 * saveDefaultNum resets it. A slot therefore reports new content until its number has been saved.
 */
package com.fenvitix.guardenvoy.model;

import com.fenvitix.guardenvoy.Util;

public class AdLogo {
	
	private String position;
	private String pic;
	private String num;
	
	public static final String EXTRA_POSTION="EXTRA_POSTION";
	
	/**
	 * Position codes, where "5" is the logo slot and "1" to "4" are the four ad slots; every
	 * method below branches on exactly these five values.
	 */
	public static final String POS_ADONE="1";
	public static final String POS_ADTWO="2";
	public static final String POS_ADTHREE="3";
	public static final String POS_ADFOUR="4";
	public static final String POS_LOGO="5";
	
	/**
	 * Final image file names per slot; getTypeName returns one of these and falls back to LOGO for
	 * any unknown position.
	 */
	public static final String ADONE="adone.png";
	public static final String ADTWO="adtwo.png";
	public static final String ADTHREE="adthree.png";
	public static final String ADFOUR="adfour.png";
	public static final String LOGO="mylogo.png";
	
	/**
	 * Temporary image file names per slot, chosen by getTypeTmpName with the same fallback to
	 * LOGO_TMP.
	 */
	public static final String ADONE_TMP="adone_tmp.png";
	public static final String ADTWO_TMP="adtwo_tmp.png";
	public static final String ADTHREE_TMP="adthree_tmp.png";
	public static final String ADFOUR_TMP="adfour_tmp.png";
	public static final String LOGO_TMP="mylogo_tmp.png";
	
	/**
	 * Assumed when no number has been stored yet, and written by saveDefaultNum; a slot whose num
	 * is "1" therefore counts as not new before anything is saved.
	 */
	public static final String DEFAULT_NUM="1";
	
	public AdLogo(String position, String pic, String num) {
		super();
		this.position = position;
		this.pic = pic;
		this.num = num;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public boolean isLogo(){
		return POS_LOGO.equals(position);
	}
	
	/**
	 * Returns true when the stored number for this slot differs from num: a stored "1" against num
	 * "2" gives true. An unknown position gives true without any lookup, and a null num also gives
	 * true because equals(null) is false.
	 */
	public boolean haveNewNum(){
		if(POS_LOGO.equals(position)){
			return !(Util.getPrefKeyValue("logo_num", DEFAULT_NUM).equals(num));
		}else if(POS_ADONE.equals(position)){
			return !(Util.getPrefKeyValue("adone_num", DEFAULT_NUM).equals(num));
		}else if(POS_ADTWO.equals(position)){
			return !(Util.getPrefKeyValue("adtwo_num", DEFAULT_NUM).equals(num));
		}else if(POS_ADTHREE.equals(position)){
			return !(Util.getPrefKeyValue("adthree_num", DEFAULT_NUM).equals(num));
		}else if(POS_ADFOUR.equals(position)){
			return !(Util.getPrefKeyValue("adfour_num", DEFAULT_NUM).equals(num));
		}else{
			return true;
		}
		
	}
	/**
	 * Stores num under this slot's key, so a later haveNewNum with the same num returns false; an
	 * unknown position writes nothing.
	 */
	public void saveNum(){
		if(POS_LOGO.equals(position)){
			Util.setPrefKeyValue("logo_num", num);
		}else if(POS_ADONE.equals(position)){
			Util.setPrefKeyValue("adone_num", num);
		}else if(POS_ADTWO.equals(position)){
			Util.setPrefKeyValue("adtwo_num", num);
		}else if(POS_ADTHREE.equals(position)){
			Util.setPrefKeyValue("adthree_num", num);
		}else if(POS_ADFOUR.equals(position)){
			Util.setPrefKeyValue("adfour_num", num);
		}
	}
	
	/**
	 * Unlike haveNewNum, which treats an unknown position as new, this maps an unknown position to
	 * the logo file.
	 */
	public String getTypeName(){
		if(POS_LOGO.equals(position)){
			return AdLogo.LOGO;
		}else if(POS_ADONE.equals(position)){
			return AdLogo.ADONE;
		}else if(POS_ADTWO.equals(position)){
			return AdLogo.ADTWO;
		}else if(POS_ADTHREE.equals(position)){
			return AdLogo.ADTHREE;
		}else if(POS_ADFOUR.equals(position)){
			return AdLogo.ADFOUR;
		}
		return AdLogo.LOGO;
	}
	
	public String getTypeTmpName(){
		if(POS_LOGO.equals(position)){
			return AdLogo.LOGO_TMP;
		}else if(POS_ADONE.equals(position)){
			return AdLogo.ADONE_TMP;
		}else if(POS_ADTWO.equals(position)){
			return AdLogo.ADTWO_TMP;
		}else if(POS_ADTHREE.equals(position)){
			return AdLogo.ADTHREE_TMP;
		}else if(POS_ADFOUR.equals(position)){
			return AdLogo.ADFOUR_TMP;
		}
		return AdLogo.LOGO_TMP;
	}
	
	/**
	 * Static so a slot can be reset from its position alone; afterwards haveNewNum for that slot
	 * is false only while num equals "1".
	 */
	public static void saveDefaultNum(String position){
		if(POS_LOGO.equals(position)){
			Util.setPrefKeyValue("logo_num", DEFAULT_NUM);
		}else if(POS_ADONE.equals(position)){
			Util.setPrefKeyValue("adone_num", DEFAULT_NUM);
		}else if(POS_ADTWO.equals(position)){
			Util.setPrefKeyValue("adtwo_num", DEFAULT_NUM);
		}else if(POS_ADTHREE.equals(position)){
			Util.setPrefKeyValue("adthree_num", DEFAULT_NUM);
		}else if(POS_ADFOUR.equals(position)){
			Util.setPrefKeyValue("adfour_num", DEFAULT_NUM);
		}
	}
	
	

}
