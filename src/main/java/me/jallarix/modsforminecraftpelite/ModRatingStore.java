/*
 * Likes a mod through the remote API and records each accepted like locally under a key built from
 * the mod id, so later checks need no request.
 */
package me.jallarix.modsforminecraftpelite;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import me.jallarix.http.ApiRequest;

import org.json.JSONObject;

public class ModRatingStore {

    private SharedPreferences preferences;

    private File cacheDir;

    public ModRatingStore(Context context) {

        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.cacheDir = context.getCacheDir();

    }

    public Boolean likeMod(String modId) {

        try {

            ApiRequest apiRequest = new ApiRequest(cacheDir, "http://mods.modsapp.example/api/1.6/dynamic/like.php?id=" + modId);
            JSONObject responseAsJson = new JSONObject(apiRequest.fetch().getBody());

            // A response without an "error" field throws, which ends in the false return below.
            if (responseAsJson.getBoolean("error")) {

                return false;

            }

            // Written only after the server accepted the like; commit writes synchronously.
            preferences.edit().putBoolean("modRating" + modId, true).commit();

            return true;

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        return false;

    }

    public Boolean isModLiked(String modId) {

        // Reads only the local record, so a mod never liked through likeMod on this device reads
        // false.
        return preferences.getBoolean("modRating" + modId, false);

    }

}
