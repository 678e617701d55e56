/*
 * Wraps one stored push message of a given type and pulls a coordinate pair and an address out of
 * its free text. hasPos names the three position types. getAddress answers only for those types,
 * while getPosLatLoc searches any message for its label.
 */
package com.fenvitix.guardenvoy.model;

import android.util.Log;

import com.fenvitix.guardenvoy.Util;

public class MqttMessage {
	
	private static final String TYPE_POS_OUT = "POS_OUT";
	private static final String TYPE_POS_GET = "POS_GET";
	private static final String TYPE_SOS = "SOS";
	
	private String type;
	private String mqttid;
	private String subtitle;
	private String message;
	private String savedate;
	
	public MqttMessage(String type, String mqttid, String subtitle, String message, String savedate) {
		this.type = type;
		this.mqttid = mqttid;
		this.subtitle = subtitle;
		this.message = message;
		this.savedate = savedate;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMqttid() {
		return mqttid;
	}
	public void setMqttid(String mqttid) {
		this.mqttid = mqttid;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getSavedate() {
		return savedate;
	}
	public void setSavedate(String savedate) {
		this.savedate = savedate;
	}
	//'yyyy-MM-dd HH:mm:ss'
	public long getSaveDateTime() {
		return Util.StrToDate(savedate, "yyyy-MM-dd HH:mm:ss").getTime();
	}
	
	public boolean hasPos() {
		return TYPE_POS_OUT.equals(type) || TYPE_POS_GET.equals(type) || TYPE_SOS.equals(type);
	}
	
	public double[] getPosLatLoc() {
		double[] loclat = null;
		
		// Accepts the label with either an ASCII or a full-width colon; both labels are four
		// characters long, hence the offset of 4 below.
		int index = message.indexOf("经纬度:");
		if (index < 0) 
			index = message.indexOf("经纬度：");
		
		if (index > 0) {
			String strLatLocCon = message.substring(index + 4);
			// Coordinates may sit in full-width brackets or run up to the first semicolon. With no
			// closing bracket or no semicolon the method returns null. For example,
			// 经纬度:113.2,23.1;... yields 113.2 and 23.1.
			if (strLatLocCon.startsWith("（")) {
				int rightK = strLatLocCon.indexOf("）");
				if (rightK <= 0)
					return loclat;
				strLatLocCon = strLatLocCon.substring(1, rightK);
			} else {
				int firstF = strLatLocCon.indexOf(";");
				if (firstF <= 0)
					return loclat;
				strLatLocCon = strLatLocCon.substring(0, firstF);
			}
			
			Log.i("tomm", "strLatLocCon===" + strLatLocCon);
			
			String[] mLocLat = strLatLocCon.split(",");
			// Any part count other than two returns null, and a non-numeric part makes parseDouble
			// throw NumberFormatException.
			if (mLocLat.length == 2) {
				loclat = new double[]{Double.parseDouble(mLocLat[0].toString()), Double.parseDouble(mLocLat[1].toString())};
			}
		}
		
		return loclat;
	}
	
	public String getAddress() {
		// Returns everything from after the label to the end of the message, so any trailing text
		// is kept. An empty string means no label was found or the type is not handled.
		if (TYPE_POS_OUT.equals(type) || TYPE_POS_GET.equals(type)) {
			int index = message.indexOf("详细地址:");
			if (index > 0) 
				return message.substring(index+5);
		} else if (TYPE_SOS.equals(type)) {
			int index = message.indexOf("地址:");
			if (index > 0)
				return message.substring(index+3);
		}
		return "";
	}
}
