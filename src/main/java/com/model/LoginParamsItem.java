/*
 * Three public string fields, read and written by SharedPreferenceHandler.
 */
package com.model;

/**
 * 保存的登录参数
 */
public class LoginParamsItem {
	public String userType;
	public String userAccount;
	public String userPassword;
}
