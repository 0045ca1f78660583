/*
 * Stand-in for the YouAppi native ad SDK, which is not served. It has only the members that
 * com.mopub.nativeads.YouAppiNative calls. No ad server is here: a load answers NO_FILL. Only a
 * test's own call to deliver hands it an ad.
 */
package com.youappi.sdk.nativeads;

import android.content.Context;

import java.util.List;

public class YouAppiNativeAd {

    /** The load listener. */
    public interface NativeAdListener {
        void onLoaded(YouAppiNativeAd nativeAd);

        void onLoadFailed(Exception e, ErrorCode nativeErrorCode);
    }

    /** Error codes of a failed load. */
    public enum ErrorCode {
        NETWORK_TIMEOUT, NETWORK_FAILED, NO_FILL
    }

    /** A loaded ad's info. */
    public static class NativeAdInfo {
        private final String title, text, callToAction, iconUrl, mainImageUrl, clickUrl;
        private final Double starRating;
        private final List<String> impressionUrls;

        public NativeAdInfo(String title, String text, String callToAction, String iconUrl, String mainImageUrl,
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

        public String getTitle() { return title; }
        public String getText() { return text; }
        public String getCallToAction() { return callToAction; }
        public String getIconUrl() { return iconUrl; }
        public String getMainImageUrl() { return mainImageUrl; }
        public Double getStarRating() { return starRating; }
        public String getClickUrl() { return clickUrl; }
        public List<String> getImpressionUrls() { return impressionUrls; }
    }

    private NativeAdListener listener;
    private NativeAdInfo ad;

    public YouAppiNativeAd(Context context) {
    }

    /** Sets the load listener. */
    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the access token and ad unit: with no ad server, nothing fills it. */
    public void loadAd(String accessToken, String adUnitId) {
        if (listener != null) {
            listener.onLoadFailed(new Exception("No ad server for ad unit " + adUnitId), ErrorCode.NO_FILL);
        }
    }

    /** The loaded ad, or null. */
    public NativeAdInfo getNativeAdInfo() {
        return ad;
    }

    /** Destroys the ad: it no longer holds an ad or a listener. */
    public void destroy() {
        ad = null;
        listener = null;
    }

    /** For tests only: loads the given ad and reports it to the listener. */
    public void deliver(NativeAdInfo ad) {
        this.ad = ad;
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
