package com.cy.privatespace;

import android.app.Application;
import android.content.Context;

import com.cy.privatespace.util.BoxConfigLoader;
import com.cy.privatespace.util.BoxRepository;
import com.fvbox.lib.FCore;

/**
 * Holds the process-wide state the screens share, starts the virtual-app engine and loads the box.
 */
public class PrivateSpaceApplication extends Application {
    public static PrivateSpaceApplication instance;
    public static Context appContext;
    public static boolean fCoreInitialized;
    public static long lastResumeTime;
    public static boolean skipResumeCheck;
    public static int maxRetries;
    public static float memberPrice;

    public final AppDelegate appDelegate = new AppDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        FCore.get().init(this);
        fCoreInitialized = true;
        BoxConfigLoader.INSTANCE.loadRule();
        BoxRepository.INSTANCE.initLocalAppList();
    }
}
