/*
 * Mutable holder for the phone number, SMS code and password used by the register and
 * password-recovery flows; every field stays null until set.
 */
package com.fentenix.interfaces.bean;

/**
 * 注册、找回密码流程的手机号、短信验证码与密码
 */
public class RegisterBean {
	private String lName;
	private String vCode;
	private String pwd;

	public String getLName() {
		return lName;
	}

	public void setLName(String lName) {
		this.lName = lName;
	}

	public String getVCode() {
		return vCode;
	}

	public void setVCode(String vCode) {
		this.vCode = vCode;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
