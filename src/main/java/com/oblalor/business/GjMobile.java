/*
 * Installs the shared page factory, image cache and style manager on AppPlatform, resets the
 * platform state, and then dispatches a task that opens screen 1; the image cache must exist first
 * because the style manager is built from it.
 */
package com.oblalor.business;

import app.event.Task;
import app.ImageResources;
import app.ui2.StyleManager;
import app.ui.PageFactory;

import com.oblalor.platform.AppPlatform;
import com.oblalor.platform.Application;

public class GjMobile extends Application {

	protected final void initApp() {
		AppPlatform.pageFactory = new PageFactory();
		AppPlatform.imageCache = new ImageResources();
		AppPlatform.styleManager = new StyleManager(AppPlatform.imageCache);
		// 载入标题图片与样式表
		AppPlatform.imageCache.onRelease();
		
		platform.resetState(1);
		
		// open the start screen
		Task task = new Task((byte) 3, (byte)0x01);
		task.setExtra("gui_screen_id", new Integer(1));
		platform.dispatchService(task);
	}	
}
