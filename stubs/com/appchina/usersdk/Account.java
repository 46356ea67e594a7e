// Stand-in for the AppChina account SDK's signed-in account (the partner SDK can't be had here).
package com.appchina.usersdk;

public class Account {
	public String userId;
	public String ticket;
}
