/*
 * Runs the YouAppiNative adapter under Robolectric. The checks are: a no-fill on a load started
 * through CustomEventNativeAdapter, the mapping of SDK error codes, the copying of a delivered
 * NativeAdInfo into the ad, and the calls made by prepare, click, clear and destroy. staticAd
 * wraps an SDK ad with an ImpressionTracker and a NativeClickHandler whose overrides only log to
 * the shared calls list. The Listener records every failure code, the last loaded ad and the
 * thread of the last failure.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.youappi.sdk.nativeads.YouAppiNativeAd;
import com.mopub.network.AdResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouAppiNativeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One ordered log is shared by the tracker, the click handler and the event listener, so a
     * single assertion checks the order of calls across all three.
     */
    private final List<String> calls = new ArrayList<>();
    private final Listener listener = new Listener();

    @Test
    public void noFillLoadedThroughMoPubReachesItsListenerOnTheMainThread() {
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("accessToken", "token");
        serverExtras.put("adUnitId", "unit");

        // Empty local extras, plus server extras holding accessToken and adUnitId, and the class
        // name of YouAppiNative on the response.
        new CustomEventNativeAdapter(listener).loadNativeAd(context, new HashMap<String, Object>(),
                new AdResponse.Builder().setCustomEventClassName(YouAppiNative.class.getName())
                        .setServerExtras(serverExtras).build());
        // No error may arrive while loadNativeAd is still running; the failure is posted, and
        // idling the main looper runs it.
        assertTrue(listener.errors.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(NativeErrorCode.NETWORK_NO_FILL), listener.errors);
        // The failure callback must run on the main looper's thread, not on the thread the SDK
        // reported from.
        assertSame(Looper.getMainLooper().getThread(), listener.thread);
    }

    @Test
    public void timeoutAndFailureMapAsTheCodeSays() {
        YouAppiNative.YouAppiStaticNativeAd ad = staticAd(new YouAppiNativeAd(context));

        // Both failures are queued and then delivered in order by the idle below: NETWORK_TIMEOUT
        // stays NETWORK_TIMEOUT, and NETWORK_FAILED becomes NETWORK_INVALID_REQUEST.
        ad.onLoadFailed(new Exception(), YouAppiNativeAd.ErrorCode.NETWORK_TIMEOUT);
        ad.onLoadFailed(new Exception(), YouAppiNativeAd.ErrorCode.NETWORK_FAILED);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(NativeErrorCode.NETWORK_TIMEOUT, NativeErrorCode.NETWORK_INVALID_REQUEST), listener.errors);
    }

    @Test
    public void deliveredAdIsFilledInAndLoaded() {
        YouAppiNativeAd sdkAd = new YouAppiNativeAd(context);
        YouAppiNative.YouAppiStaticNativeAd ad = staticAd(sdkAd);

        // The assertions that follow run without idling the main looper.
        sdkAd.deliver(new YouAppiNativeAd.NativeAdInfo("Title", "Text", "Install", "http://ads.example/icon.png", "http://ads.example/main.png",
                4.5, "http://ads.example/click", Arrays.asList("http://ads.example/i1", "http://ads.example/i2")));

        assertSame(ad, listener.loaded);
        assertEquals(Arrays.asList("Title", "Text", "Install", "http://ads.example/icon.png", "http://ads.example/main.png",
                "http://ads.example/click"), Arrays.asList(ad.getTitle(), ad.getText(), ad.getCallToAction(),
                ad.getIconImageUrl(), ad.getMainImageUrl(), ad.getClickDestinationUrl()));
        // A delta of 0 demands the exact rating the SDK delivered.
        assertEquals(4.5, ad.getStarRating(), 0);
        // Impression trackers are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("http://ads.example/i1", "http://ads.example/i2")), ad.getImpressionTrackers());
    }

    @Test
    public void prepareClickClearAndDestroyReachMoPubAndTheSdk() {
        YouAppiNativeAd sdkAd = new YouAppiNativeAd(context);
        YouAppiNative.YouAppiStaticNativeAd ad = staticAd(sdkAd);
        // Icon, main image, rating and impression trackers are null here, and delivery must still
        // succeed.
        sdkAd.deliver(new YouAppiNativeAd.NativeAdInfo("Title", "Text", "Install", null, null, null, "http://ads.example/click", null));
        ad.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                calls.add("impressed");
            }

            @Override
            public void onAdClicked() {
                calls.add("clicked");
            }
        });
        View view = new View(context);

        ad.prepare(view);
        ad.handleClick(view);
        ad.clear(view);
        ad.destroy();

        // prepare tracks and listens, handleClick first fires onAdClicked and then opens the click
        // URL, clear undoes both, and destroy releases the tracker. "impressed" never appears
        // because the overridden tracker never calls back.
        assertEquals(Arrays.asList("track view", "listen view", "clicked", "open http://ads.example/click",
                "untrack view", "unlisten view", "destroy tracker"), calls);
        // destroy must also clear the info the SDK ad holds.
        assertNull(sdkAd.getNativeAdInfo());
    }

    /**
     * The overrides replace real tracking and URL opening with entries in calls, so no view
     * measuring or browser launch takes place.
     */
    private YouAppiNative.YouAppiStaticNativeAd staticAd(YouAppiNativeAd sdkAd) {
        ImpressionTracker tracker = new ImpressionTracker(context) {
            @Override
            public void addView(View view, ImpressionInterface impressionInterface) {
                calls.add("track view");
            }

            @Override
            public void removeView(View view) {
                calls.add("untrack view");
            }

            @Override
            public void destroy() {
                calls.add("destroy tracker");
            }
        };
        NativeClickHandler clickHandler = new NativeClickHandler(context) {
            @Override
            public void setOnClickListener(View view, ClickInterface clickInterface) {
                calls.add("listen view");
            }

            @Override
            public void clearOnClickListener(View view) {
                calls.add("unlisten view");
            }

            @Override
            public void openClickDestinationUrl(String url, View view) {
                calls.add("open " + url);
            }
        };
        return new YouAppiNative.YouAppiStaticNativeAd(sdkAd, tracker, clickHandler, listener);
    }

    private static class Listener implements CustomEventNative.CustomEventNativeListener {
        final List<NativeErrorCode> errors = new ArrayList<>();
        BaseNativeAd loaded;
        /**
         * Set only by onNativeAdFailed, so it names the thread of the most recent failure.
         */
        Thread thread;

        @Override
        public void onNativeAdLoaded(BaseNativeAd ad) {
            loaded = ad;
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            errors.add(errorCode);
            thread = Thread.currentThread();
        }
    }
}
