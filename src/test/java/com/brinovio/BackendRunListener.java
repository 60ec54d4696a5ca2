package com.brinovio;

import java.io.IOException;

import naoni.backend.NaoNiBackend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * 每个测试 JVM 启动一个替身后台 (stubs/server)，在任何 app 类加载之前把 ServerPath 指向它。
 */
public class BackendRunListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}

	public static synchronized void start() throws IOException {
		if (System.getProperty("naoni.server") != null) {
			return;
		}
		String base = NaoNiBackend.start(0).base();
		System.setProperty("naoni.server", base);
		System.setProperty("naoni.img", base + "/img");
		System.setProperty("naoni.video", base + "/video");
		System.setProperty("naoni.lbs", base);
	}
}
