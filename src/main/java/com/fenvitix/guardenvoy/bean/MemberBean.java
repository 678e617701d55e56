package com.fenvitix.guardenvoy.bean;

import android.database.Cursor;

import com.fenvitix.guardenvoy.HealthDayApplication;
import com.fenvitix.guardenvoy.R;

/**
 * One wearer: a row of the members table, or one entry of the member list (cmd 51) mapped by
 * fastjson through the no-arg constructor and the setters. imei is stored in the deviceId column,
 * devicetype in devType (1 T9S watch, 2 SE watch).
 */
public class MemberBean {

	public long id;
	public int did;
	public String imei;
	public int admin;
	public String name;
	public String fullname;
	public String phone;
	public String one;
	public String two;
	public int age;
	public int height;
	public int weight;
	public int step;
	public int sex;
	public String head;
	public String idnumber;
	public String birthdate;
	public String bloodgroup;
	public String profession;
	public String address;
	public double lat;
	public double lng;
	public String discrible;
	public int devicetype;

	public MemberBean() {
	}

	/**
	 * The cursor must be on a row of a projection that holds every members column, such as
	 * MEMBERS_QUERY_COLUMNS.
	 */
	public MemberBean(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.imei = cursor.getString(cursor.getColumnIndex("deviceId"));
		this.admin = cursor.getInt(cursor.getColumnIndex("admin"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		this.fullname = cursor.getString(cursor.getColumnIndex("fullname"));
		this.phone = cursor.getString(cursor.getColumnIndex("phone"));
		this.one = cursor.getString(cursor.getColumnIndex("one"));
		this.two = cursor.getString(cursor.getColumnIndex("two"));
		this.age = cursor.getInt(cursor.getColumnIndex("age"));
		this.height = cursor.getInt(cursor.getColumnIndex("height"));
		this.weight = cursor.getInt(cursor.getColumnIndex("weight"));
		this.step = cursor.getInt(cursor.getColumnIndex("step"));
		this.sex = cursor.getInt(cursor.getColumnIndex("sex"));
		this.head = cursor.getString(cursor.getColumnIndex("head"));
		this.idnumber = cursor.getString(cursor.getColumnIndex("idnumber"));
		this.birthdate = cursor.getString(cursor.getColumnIndex("birthdate"));
		this.bloodgroup = cursor.getString(cursor.getColumnIndex("bloodgroup"));
		this.profession = cursor.getString(cursor.getColumnIndex("profession"));
		this.address = cursor.getString(cursor.getColumnIndex("address"));
		this.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		this.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		this.discrible = cursor.getString(cursor.getColumnIndex("discrible"));
		this.devicetype = cursor.getInt(cursor.getColumnIndex("devType"));
	}

	public long getId() {
		return id;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getAdmin() {
		return admin;
	}

	public void setAdmin(int admin) {
		this.admin = admin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getOne() {
		return one;
	}

	public void setOne(String one) {
		this.one = one;
	}

	public String getTwo() {
		return two;
	}

	public void setTwo(String two) {
		this.two = two;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getBloodgroup() {
		return bloodgroup;
	}

	public void setBloodgroup(String bloodgroup) {
		this.bloodgroup = bloodgroup;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getDiscrible() {
		return discrible;
	}

	public void setDiscrible(String discrible) {
		this.discrible = discrible;
	}

	public int getDevicetype() {
		return devicetype;
	}

	public void setDevicetype(int devicetype) {
		this.devicetype = devicetype;
	}

	/**
	 * The local file name of the head image under <external storage>/Watch: the last segment of the head
	 * path, as the head downloads save it. null when there is no head.
	 */
	public String getHeadName() {
		if (head == null || head.length() == 0) {
			return null;
		}
		return head.substring(head.lastIndexOf('/') + 1);
	}

	/**
	 * The position of bloodgroup in wearer_bloodtype_array, the list whose label the basic-info
	 * form saves as bloodgroup; 0 when it is not one of them.
	 */
	public int getBloodType() {
		String[] types = HealthDayApplication.getInstance().getResources()
				.getStringArray(R.array.wearer_bloodtype_array);
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(bloodgroup)) {
				return i;
			}
		}
		return 0;
	}
}
