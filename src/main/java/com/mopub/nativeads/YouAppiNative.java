/*
 * Bridges the YouAppi SDK's native ad into MoPub's native-ad flow. loadNativeAd wraps a new SDK ad
 * in YouAppiStaticNativeAd, which registers itself as the SDK listener, then starts the load with
 * credentials from the server extras. On success, onLoaded copies the ad's fields into the
 * StaticNativeAd and reports it to MoPub. On failure, onLoadFailed maps the SDK error code to a
 * MoPub code and reports it on the main thread. Once a view is prepared, impressions and clicks
 * reach the wrapper through MoPub's tracker and click handler.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.youappi.sdk.nativeads.YouAppiNativeAd;

import java.util.List;
import java.util.Map;

/**
 * Custom event that loads a native ad from the YouAppi SDK and hands it to MoPub as a
 * StaticNativeAd.
 */
public class YouAppiNative extends CustomEventNative {
    private static final String TAG = "MoPub-YouAppi-Native";
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread the SDK calls
     * back on.
     */
    private static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    protected void loadNativeAd(final Context context, final CustomEventNativeListener listener,
            final Map<String, Object> localExtras, Map<String, String> serverExtras) {
        YouAppiNativeAd youAppiNativeAd = new YouAppiNativeAd(context);
        // For this one load, the wrapper owns the SDK ad, a tracker and a click handler, and the
        // listener it keeps receives the result.
        final YouAppiStaticNativeAd staticNativeAd =
                new YouAppiStaticNativeAd(youAppiNativeAd, new ImpressionTracker(context),
                        new NativeClickHandler(context), listener);

        // Both values are read by key and passed on unchanged; a missing key yields null.
        String accessToken = serverExtras.get("accessToken");
        String adUnitId = serverExtras.get("adUnitId");
        staticNativeAd.loadAd(accessToken, adUnitId);
    }

    /**
     * Adapts the YouAppi native ad to StaticNativeAd and reports the load result to the MoPub
     * listener.
     */
    static class YouAppiStaticNativeAd extends StaticNativeAd implements YouAppiNativeAd.NativeAdListener {
        private YouAppiNativeAd nativeAd;
        private final ImpressionTracker impressionTracker;
        private final NativeClickHandler nativeClickHandler;
        private final CustomEventNativeListener customEventNativeListener;

        public YouAppiStaticNativeAd(final YouAppiNativeAd nativeAd,
                final ImpressionTracker impressionTracker,
                final NativeClickHandler nativeClickHandler,
                final CustomEventNativeListener customEventNativeListener) {
            this.nativeAd = nativeAd;
            this.impressionTracker = impressionTracker;
            this.nativeClickHandler = nativeClickHandler;
            this.customEventNativeListener = customEventNativeListener;

            // Registration happens in the constructor, before loadAd can run, so this object is
            // listening before any SDK callback can be issued.
            nativeAd.setNativeAdListener(this);
        }

        @Override
        public void prepare(View view) {
            // For this view, the tracker calls back into recordImpression and the click handler
            // into handleClick; clear undoes both.
            impressionTracker.addView(view, this);
            nativeClickHandler.setOnClickListener(view, this);
        }

        @Override
        public void clear(View view) {
            impressionTracker.removeView(view);
            nativeClickHandler.clearOnClickListener(view);
        }

        @Override
        public void destroy() {
            // Releases the tracker and the SDK ad.
            impressionTracker.destroy();
            nativeAd.destroy();
        }

        @Override
        public void recordImpression(View view) {
            notifyAdImpressed();
        }

        @Override
        public void handleClick(View view) {
            notifyAdClicked();
            // This is the URL that onLoaded stored from the SDK's click URL.
            String clickDestinationUrl = getClickDestinationUrl();
            nativeClickHandler.openClickDestinationUrl(clickDestinationUrl, view);
            Log.d(TAG, "YouAppi native ad clicked: " + clickDestinationUrl);
        }

        void loadAd(String accessToken, String adUnitId) {
            Log.d(TAG, "Loading YouAppi native ad");
            nativeAd.loadAd(accessToken,adUnitId);
        }

        @Override
        public void onLoaded(final YouAppiNativeAd nativeAd) {
            YouAppiNativeAd.NativeAdInfo nativeAdInfo = nativeAd.getNativeAdInfo();
            // Every SDK field is copied into its StaticNativeAd setter before MoPub is notified,
            // so the ad is filled in when the listener receives it.
            setTitle(nativeAdInfo.getTitle());
            setText(nativeAdInfo.getText());
            setIconImageUrl(nativeAdInfo.getIconUrl());
            setMainImageUrl(nativeAdInfo.getMainImageUrl());
            setStarRating(nativeAdInfo.getStarRating());
            setCallToAction(nativeAdInfo.getCallToAction());
            setClickDestinationUrl(nativeAdInfo.getClickUrl());

            List<String> impressionUrls = nativeAdInfo.getImpressionUrls();
            // A null list adds no trackers; otherwise each URL becomes a MoPub impression tracker.
            if (impressionUrls != null) {
                for (String impressionUrl : impressionUrls) {
                    addImpressionTracker(impressionUrl);
                }
            }

            setText(nativeAdInfo.getText());

            customEventNativeListener.onNativeAdLoaded(this);
        }

        @Override
        public void onLoadFailed(final Exception e, final YouAppiNativeAd.ErrorCode nativeErrorCode) {
            Log.e(TAG, "YouAppi native ad failed with error code: " + nativeErrorCode, e);

            NativeErrorCode code;
            // SDK codes map by name except NETWORK_FAILED, which MoPub receives as
            // NETWORK_INVALID_REQUEST; any other code becomes UNSPECIFIED.
            switch (nativeErrorCode) {
                case NETWORK_TIMEOUT:
                    code = NativeErrorCode.NETWORK_TIMEOUT;
                    break;
                case NETWORK_FAILED:
                    code = NativeErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case NO_FILL:
                    code = NativeErrorCode.NETWORK_NO_FILL;
                    break;
                default:
                    code = NativeErrorCode.UNSPECIFIED;
                    break;
            }

            // The anonymous Runnable can capture only a final local, so the switch result is
            // copied into one.
            final NativeErrorCode finalCode = code;
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    customEventNativeListener.onNativeAdFailed(finalCode);
                }
            });
        }
    }
}
