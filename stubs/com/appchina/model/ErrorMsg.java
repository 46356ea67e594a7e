// Stand-in for the AppChina account SDK's ErrorMsg (the partner SDK can't be had here).
package com.appchina.model;

public class ErrorMsg {
	public final String message;

	public ErrorMsg(String message) {
		this.message = message;
	}
}
