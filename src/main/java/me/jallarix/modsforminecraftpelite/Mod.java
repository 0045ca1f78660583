package me.jallarix.modsforminecraftpelite;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One mod of the mods API's lists; travels to ModActivity as the Intent extra "mod".
 */
public class Mod implements Serializable {

    /**
     * Serializable so a Mod can ride in an Intent extra; every field has to stay serializable too,
     * as Strings and ints are.
     */
    private String id;
    private String title;
    private int likes;
    private int downloads;
    private String imageUrl;
    private String fileUrl;

    /**
     * Reads {"id", "title", "likes", "downloads", "image", "file"}; a missing key throws.
     */
    public static Mod fromJson(JSONObject json) throws JSONException {
        Mod mod = new Mod();
        mod.id = json.getString("id");
        mod.title = json.getString("title");
        // org.json's getInt also takes a numeric string such as "3", and throws when the value is
        // not a number.
        mod.likes = json.getInt("likes");
        mod.downloads = json.getInt("downloads");
        mod.imageUrl = json.getString("image");
        mod.fileUrl = json.getString("file");
        return mod;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getLikes() {
        return likes;
    }

    public int getDownloads() {
        return downloads;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

}
