/*
 * Plain data holder pairing a host and method with a result string and a count, all set by the
 * constructor.
 */
package com.dw.btime.util.ping;

public class NetWorkResult {
	
	public String host;
	
	public String method;
	
	public String result;
	
	public int count;
	
	public NetWorkResult(String host, String method, String result, int count) {
		this.host = host;
		this.method = method;
		this.result = result;
		this.count = count;
	}

}
