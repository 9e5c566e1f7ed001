/*
 * Profile of the current user held by UserDataMan. openId keys the backend message query and the
 * local message rows, and nickname and headImgUrl fill the profile header. Six fields (sex, city,
 * province, country, unionid, product) have setters but no getters.
 */
package com.tormevex.etool.user;

public class User {

	private String openId;

	private String nickname;

	private int sex;

	private String city;

	private String province;

	private String country;

	private String headImgUrl;

	private String unionid;

	private String product;

	private String loginType;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
}
