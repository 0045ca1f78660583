/*
 * Runs ModsActivity under Robolectric against a local MockWebServer from ModsApiStandIn. The tests
 * check the cookie notice, the analytics log lines, each tab's cards and order, the error and
 * retry states, opening a mod and paged loading. setUp points ApiRequest.client at that server and
 * makes RxJava's IO scheduler immediate, so once start() idles the main looper the first pages are
 * already bound. tearDown undoes the hook and stops whichever server is current. The helpers reach
 * a tab's page through the ViewPager, read cards by binding fresh view holders, and drain the
 * server's recorded queries.
 */
package me.jallarix.modsforminecraftpelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jallarix.http.ApiRequest;

import modsapi.ModsApiStandIn;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ModsActivityTest {
    private ModsApiStandIn api;

    @Before
    public void setUp() throws Exception {
        useApi(new ModsApiStandIn());
        // The background work runs where it is subscribed; its result still goes through the main looper.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() throws IOException {
        RxJavaHooks.reset();
        api.server.shutdown();
    }

    @Test
    public void cookieNoticeShowsUntilAcceptedAndEveryStartIsLogged() {
        start();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        start();

        // After the notice is accepted, a second start opens no new dialog, so the latest dialog
        // is still the first one. Both starts still log, which gives two FirebaseAnalytics lines.
        assertSame(notice, ShadowDialog.getLatestDialog());
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertEquals("select_content content_type=" + ModsActivity.class.getName(),
                ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void tabsListTheApisModsInTheirOrder() {
        ModsActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.mods_activity_tab_layout);

        assertEquals(Arrays.asList("All", "New", "Most Downloads"),
                Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));
        // Each tab holds one page of five cards in the order of one of the server's sort options:
        // data order, newest date first, or most downloads first (12,000, 8,700, 5,400, 3,100,
        // 1,500). Downloads are shown with thousands separators.
        assertEquals(Arrays.asList("Torch Rain 120 5,400", "Castle Pack 98 12,000", "Diamond Drops 310 8,700",
                "Healing Bread 15 900", "Creeper Party 77 3,100"), cards(list(activity, 0)));
        assertEquals(Arrays.asList("Welcome Message 4 250", "Healing Bread 15 900", "Creative Switch 42 1,500",
                "Castle Pack 98 12,000", "Diamond Drops 310 8,700"), cards(list(activity, 1)));
        assertEquals(Arrays.asList("Castle Pack 98 12,000", "Diamond Drops 310 8,700", "Torch Rain 120 5,400",
                "Creeper Party 77 3,100", "Creative Switch 42 1,500"), cards(list(activity, 2)));
    }

    @Test
    public void emptyListShowsNoMods() throws Exception {
        // The default server must be stopped here, because tearDown only shuts down the server
        // that useApi installed last.
        api.server.shutdown();
        useApi(new ModsApiStandIn("{\"mods\":[]}"));

        assertEquals(activityString(R.string.mods_category_fragment_no_mods), errorText(start()));
    }

    @Test
    public void failedLoadShowsOfflineOrUnexpectedErrorAndRetryLoads() {
        // This client fails every request with an IOException, so each failure is told apart only
        // by the connectivity state.
        ApiRequest.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("unreachable");
        }).build();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the online case can be restored later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ModsActivity activity = start();
        assertEquals(activityString(R.string.error_offline_description), errorText(activity));

        // Back online but with the failing client still in place, the same failure now shows the
        // unexpected-error text instead of the offline text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry(activity);
        assertEquals(activityString(R.string.error_unexpected_description), errorText(activity));

        ApiRequest.client = api.client();
        retry(activity);
        assertEquals(View.VISIBLE, list(activity, 0).getVisibility());
        // Five cards is one full page (PAGE_SIZE).
        assertEquals(5, list(activity, 0).getAdapter().getItemCount());
    }

    @Test
    public void tappingACardOpensTheMod() {
        ModsActivity activity = start();

        // Child 0 is the first card in data order, Torch Rain.
        list(activity, 0).getChildAt(0).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Torch Rain", ((Mod) opened.getSerializableExtra("mod")).getTitle());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilAPageIsEmpty() throws InterruptedException {
        ModsActivity activity = start();
        RecyclerView list = list(activity, 0);
        // Only page 0 was requested at start, and takeRequest consumes what it returns, so later
        // calls list only new requests.
        assertEquals(Arrays.asList("all%20mods&version=012x&page=0"), allModsRequests());

        // Reaching the last of the five cards fetches page 1, which holds the remaining two mods,
        // giving seven cards in all.
        list.scrollToPosition(4);
        idle();
        assertEquals(Arrays.asList("Torch Rain 120 5,400", "Castle Pack 98 12,000", "Diamond Drops 310 8,700",
                "Healing Bread 15 900", "Creeper Party 77 3,100", "Welcome Message 4 250", "Creative Switch 42 1,500"), cards(list));

        // At the end again, page 2 comes back empty; scrolling away and back then makes no further
        // request and adds no card.
        list.scrollToPosition(6);
        idle();
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(6);
        idle();

        assertEquals(Arrays.asList("all%20mods&version=012x&page=1", "all%20mods&version=012x&page=2"), allModsRequests());
        assertEquals(7, list.getAdapter().getItemCount());
    }

    /**
     * The client and the server are swapped together so requests always reach the server that
     * tearDown will stop.
     */
    private void useApi(ModsApiStandIn api) {
        this.api = api;
        ApiRequest.client = api.client();
    }

    private static void idle() {
        // Runs every task posted to the main looper, which is where loaded results are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ModsActivity start() {
        // setup() takes the activity through create, start and resume before the looper is idled.
        ModsActivity activity = Robolectric.buildActivity(ModsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View page(ModsActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.mods_activity_view_pager);
        // The page is selected without animation and the looper idled so that its fragment has a
        // view before instantiateItem hands that fragment back.
        pager.setCurrentItem(tab, false);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    private static RecyclerView list(ModsActivity activity, int tab) {
        return page(activity, tab).findViewById(R.id.mod_category_fragment_list_view_mods);
    }

    private static String errorText(ModsActivity activity) {
        View page = page(activity, 0);
        // Always reads tab 0's page, and fails the test if the error layout is not visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.mod_category_fragment_linear_layout_error).getVisibility());
        return ((TextView) page.findViewById(R.id.mod_category_fragment_text_view_error_description)).getText().toString();
    }

    private static void retry(ModsActivity activity) {
        page(activity, 0).findViewById(R.id.mod_category_fragment_button_error_retry).performClick();
        idle();
    }

    /** Each card as its adapter binds it: title, likes and downloads. */
    @SuppressWarnings("unchecked")
    private static List<String> cards(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is bound for each position, so every item is read,
            // including cards the RecyclerView has not laid out; for example, position 1 gives
            // "Castle Pack 98 12,000".
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(text(holder.itemView, R.id.mod_title) + " " + text(holder.itemView, R.id.mod_likes) + " " + text(holder.itemView, R.id.mod_downloads));
        }
        return cards;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> allModsRequests() throws InterruptedException {
        List<String> queries = new ArrayList<>();
        RecordedRequest request;
        // With a zero timeout, takeRequest returns null as soon as no recorded request is left, so
        // the loop drains the queue without waiting.
        while ((request = api.server.takeRequest(0, TimeUnit.SECONDS)) != null) {
            String query = request.getRequestUrl().encodedQuery();
            if (query.contains("all%20mods")) {
                // Drops the first key and its '=', so "option=all%20mods&version=012x&page=0"
                // becomes "all%20mods&version=012x&page=0". File and like requests are skipped by
                // the check above.
                queries.add(query.substring(query.indexOf('=') + 1));
            }
        }
        return queries;
    }
}
