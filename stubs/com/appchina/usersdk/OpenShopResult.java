// Stand-in for the AppChina account SDK's OpenShopResult (the partner SDK can't be had here).
package com.appchina.usersdk;

public class OpenShopResult {
}
