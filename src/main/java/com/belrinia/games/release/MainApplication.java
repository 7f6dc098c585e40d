/*
 * Process-wide setup: keeps a static handle to the application, opens the preferences file named
 * by Constants.PREF_NAME and initialises TikTok sharing.
 */
package com.belrinia.games.release;

import android.app.Application;
import android.content.SharedPreferences;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;

public class MainApplication extends Application {
    public static MainApplication application;
    /**
     * In-memory game data string, set and read through the accessors and not persisted.
     */
    private String gameData;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        _pref = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
        // Tiktok share
        TikTokOpenConfig config = new TikTokOpenConfig("YOUR_TIKTOK_CLIENT_KEY");
        TikTokOpenApiFactory.init(config);
    }

    /**
     * Assigned in onCreate and null before the application is created.
     */
    public static SharedPreferences _pref;
    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }
}
