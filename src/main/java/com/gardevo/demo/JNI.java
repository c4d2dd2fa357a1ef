/*
 * Declares native methods: openAddrDb and openSpamDb return a long handle, which the lookup,
 * version and close calls then take.
 */
package com.gardevo.demo;

public class JNI {
	public native long openAddrDb(String address);
	public native int  getAreaCode(long handler,String address);
	public native String getAddr(long handler,String address);
	public native void       closeAddrDb(long handler);
	public native long openSpamDb(String credit);
	public native boolean isSpam(long handler, String phoneNo);
	public native void       closeSpamDb(long handler);
	public native String getVmcVersion(long handler);
	public native String getVmrVersion(long handler);
}
