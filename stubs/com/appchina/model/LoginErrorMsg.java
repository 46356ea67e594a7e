// Stand-in for the AppChina account SDK's LoginErrorMsg (the partner SDK can't be had here).
package com.appchina.model;

public class LoginErrorMsg {
	public final String message;

	public LoginErrorMsg(String message) {
		this.message = message;
	}
}
