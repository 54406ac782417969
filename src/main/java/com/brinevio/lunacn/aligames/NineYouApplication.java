/*
 * Application startup that checks SDKHelper.isBackground, then runs only the default
 * Application.onCreate in either case.
 */
package com.brinevio.lunacn.aligames;

import android.app.Application;

import cn.uc.gamesdk.SDKHelper;

public class NineYouApplication extends Application {
  @Override
  public void onCreate() {
    // 两个分支目前都只调用 super.onCreate()
    if (!SDKHelper.isBackground(this)) {
      super.onCreate();
      return;
    }
    super.onCreate();
  }
}
