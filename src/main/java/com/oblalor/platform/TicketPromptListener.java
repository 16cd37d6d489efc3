/*
 * Handles the two answers of the new-ticket prompt opened by AppPlatform. Both methods close the
 * prompt window, remove child 4 once no window is left, and return true. hasPrevious also turns
 * subscription notices off, persists that flag and opens screen 43 with the ticket category data,
 * while hasNext only repaints.
 */
package com.oblalor.platform;

import app.AppGlobals;
import app.render.TextUtil;
import app.ui.BaseScreen;
import app.ui2.PageNavigator;
import app.core.Dispatcher;

import java.io.IOException;
import java.util.Hashtable;

final class TicketPromptListener implements PageNavigator {
         	/**
         	 * The screen that opened the prompt; its command queue holds the prompt window.
         	 */
         	private final BaseScreen task;
         	
         	private final AppPlatform platform;
         	
            TicketPromptListener(final AppPlatform platform, final BaseScreen s) {
            	this.platform = platform;
                this.task = s;
            }

          public final boolean hasPrevious() {
              task.commandQueue.popWindow();
              if (task.commandQueue.getActiveWindow() == null) {
                  task.removeChild((byte)4);
              }
              AppGlobals.showSubscribeNotify = false;
              try {
                  // Writes the flag as an update when the key exists and as a new record
                  // otherwise. An IO error is only printed, and the screen still opens.
                  if (TextUtil.contains(AppGlobals.showSubscribeNotifyKey, AppPlatform.store.getKeys())) {
                      AppPlatform.store.update(new Boolean(AppGlobals.showSubscribeNotify), AppGlobals.showSubscribeNotifyKey, AppGlobals.showSubscribeNotifyKey);
                  } else {
                      AppPlatform.store.save(new Boolean(AppGlobals.showSubscribeNotify), AppGlobals.showSubscribeNotifyKey);
                  }
              } catch (IOException e) {
                  e.printStackTrace();
              } 
              Hashtable extraData = new Hashtable();
              extraData.put("major_category_id", "10");
              extraData.put("major_category_title", "票务");
              extraData.put("minor_category_id", "18");
              extraData.put("minor_category_title", "火车票");
              ((Dispatcher)AppPlatform.servicesOf(platform)[3]).getNavigator().showScreenWithData(43, extraData, true, true);
              return true;
          }

          public final boolean hasNext() {
              task.commandQueue.popWindow();
              if (task.commandQueue.getActiveWindow() == null) {
                  task.removeChild((byte)4);
              }
              ((Dispatcher)AppPlatform.servicesOf(platform)[3]).repaint();
              return true;
          }
      }
