package me.jallarix.modsforminecraftpelite;

import android.app.Application;

/**
 * Keeps the running application, which ModAdapter reads its display metrics from.
 */
public class App extends Application {

    /**
     * Stays null until Application.onCreate has run for this process.
     */
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

}
