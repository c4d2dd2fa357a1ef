package com.gardevo.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeManagerTest {

	@Test
	public void looksUpNumbersInTheShippedDatabase() {
		NativeManager nm = new NativeManager(RuntimeEnvironment.getApplication());
		long handle = nm.vmcOpenAddrDb();
		assertNotEquals(0, handle);
		assertEquals("20120101", nm.getVmcVersion(handle));
		assertEquals("北京@中国移动", nm.vmcGetAddr(handle, "13800138000"));
		assertEquals("上海@固话", nm.vmcGetAddr(handle, "02187654321"));
		assertEquals("未知地区@", nm.vmcGetAddr(handle, "99999999"));
		nm.vmcCloseAddrDb(handle);
	}
}
