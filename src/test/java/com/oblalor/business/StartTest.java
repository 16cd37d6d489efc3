package com.oblalor.business;

import static org.junit.Assert.assertEquals;

import app.widget.AppHarness;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletStartsOnTheSplashScreen() throws Exception {
		AppHarness.start();
		assertEquals("app.ui.SplashScreen", AppHarness.waitForScreen(1, 10000).getClass().getName());
	}
}
