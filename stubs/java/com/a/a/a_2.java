/*
 * Stand-in for the YouAppi native ad SDK, which is not served. It has only the members that
 * com.mopub.nativeads.YouAppiNative calls. No ad server is here: a load answers NO_FILL. Only a
 * test's own call to deliver hands it an ad.
 */
package com.a.a;

import android.content.Context;

import java.util.List;

public class a_2 {

    /** The load listener. */
    public interface c_2 {
        void onLoaded(a_2 nativeAd);

        void onLoadFailed(Exception e, d nativeErrorCode);
    }

    /** Error codes of a failed load. */
    public enum d {
        NETWORK_TIMEOUT, NETWORK_FAILED, NO_FILL
    }

    /** A loaded ad's info. */
    public static class b_2 {
        private final String title, text, callToAction, iconUrl, mainImageUrl, clickUrl;
        private final Double starRating;
        private final List<String> impressionUrls;

        public b_2(String title, String text, String callToAction, String iconUrl, String mainImageUrl,
                Double starRating, String clickUrl, List<String> impressionUrls) {
            this.title = title;
            this.text = text;
            this.callToAction = callToAction;
            this.iconUrl = iconUrl;
            this.mainImageUrl = mainImageUrl;
            this.starRating = starRating;
            this.clickUrl = clickUrl;
            this.impressionUrls = impressionUrls;
        }

        public String a() { return title; }
        public String b() { return text; }
        public String c() { return callToAction; }
        public String d() { return iconUrl; }
        public String e() { return mainImageUrl; }
        public Double f() { return starRating; }
        public String g() { return clickUrl; }
        public List<String> h() { return impressionUrls; }
    }

    private c_2 listener;
    private b_2 ad;

    public a_2(Context context) {
    }

    /** Sets the load listener. */
    public void a(c_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the access token and ad unit: with no ad server, nothing fills it. */
    public void a(String accessToken, String adUnitId) {
        if (listener != null) {
            listener.onLoadFailed(new Exception("No ad server for ad unit " + adUnitId), d.NO_FILL);
        }
    }

    /** The loaded ad, or null. */
    public b_2 a() {
        return ad;
    }

    /** Destroys the ad: it no longer holds an ad or a listener. */
    public void b() {
        ad = null;
        listener = null;
    }

    /** For tests only: loads the given ad and reports it to the listener. */
    public void deliver(b_2 ad) {
        this.ad = ad;
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
