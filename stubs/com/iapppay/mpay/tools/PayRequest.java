// Stand-in for the iapppay payment SDK's order parameters (the partner SDK can't be had here):
// the signed string is the parameters in order, then sign = md5(parameters + key).
package com.iapppay.mpay.tools;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayRequest {
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public void addParam(String name, Object value) {
		params.put(name, value);
	}

	public String genSignedUrlParamString(String appKey) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes("UTF-8"));
		return sb + "&sign=" + String.format("%032x", new BigInteger(1, md5));
	}
}
