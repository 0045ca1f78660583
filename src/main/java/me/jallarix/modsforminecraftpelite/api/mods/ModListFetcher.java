/*
 * Builds an Observable that, for each subscription, turns a search type and page into a list URL,
 * fetches the body through ApiRequest with the given cache directory and parses its "mods" array
 * into Mod objects. It emits that list once and then completes. The request and parsing run on the
 * RxJava io scheduler, and results reach the subscriber on the Android main thread.
 */
package me.jallarix.modsforminecraftpelite.api.mods;

import android.util.Log;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jallarix.http.ApiRequest;
import me.jallarix.modsforminecraftpelite.Mod;
import me.jallarix.modsforminecraftpelite.search.SearchType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModListFetcher {

    /**
     * Builds a request for one mod list; every failure, including an unsupported search type, goes
     * to the subscriber's error path instead of being thrown to the caller. Pages count from 0.
     */
    public static Observable<List<Mod>> fetchMods(final File cacheDir, final SearchType searchType, final int page) {
        // The body runs again for every subscriber, so each subscribe call makes a new request.
        return Observable.create(new Observable.OnSubscribe<List<Mod>>() {

            @Override
            public void call(Subscriber<? super List<Mod>> subscriber) {
                try {
                    // Options are URL-encoded phrases; for example, ALL_MODS with page 2 gives
                    // "...list.php?option=all%20mods&version=012x&page=2".
                    String url = "https://mods.mcpe.mobi/api/1.6/partial/list.php?option=";
                    if (searchType == SearchType.ALL_MODS) {
                        url += "all%20mods";
                    } else if (searchType == SearchType.MOST_RECENT) {
                        url += "most%20recent";
                    } else if (searchType == SearchType.MOST_DOWNLOADS) {
                        url += "most%20downloads";
                    } else {
                        // SEARCH_MODS and a null type land here; because this is inside the try,
                        // the catch turns it into onError.
                        throw new RuntimeException("invalid search type");
                    }
                    // The version and page parameters are added for every search type.
                    url += "&version=012x&page=" + page;
                    Log.d(getClass().getName(), url);
                    ApiRequest apiRequest = new ApiRequest(cacheDir, url);
                    String modsJson = apiRequest.fetch().getBody();
                    JSONObject modsParentJsonObj = new JSONObject(modsJson);
                    // org.json throws a JSONException when "mods" is missing or is not an array,
                    // and that exception reaches onError.
                    JSONArray modsJsonArr = modsParentJsonObj.getJSONArray("mods");
                    // 32 is only the starting capacity; the list grows to whatever length the
                    // array has.
                    List<Mod> mods = new ArrayList<>(32);
                    for (int i = 0; i < modsJsonArr.length(); i++) {
                        // A throw for any single entry fails the whole page, so no partial list is
                        // emitted.
                        mods.add(Mod.fromJson(modsJsonArr.getJSONObject(i)));
                    }
                    subscriber.onNext(mods);
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    subscriber.onError(t);
                }
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
