/*
 * Points the static clients of ApiRequest and FileDownloader at ModsApiStandIn, then builds
 * ModsActivity and dismisses its opening dialog. Next, it visits each tab of the pager, waits for
 * that tab's list to load, and prints each shown card's title, likes and downloads, plus the error
 * description when the error layout is visible. The server is shut down at the end.
 */
package me.jallarix.modsforminecraftpelite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import me.jallarix.http.ApiRequest;
import me.jallarix.http.FileDownloader;

import modsapi.ModsApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the launcher screen under Robolectric against the mods API stand-in and prints
 * what it shows. Run it with: mvn -B -ntp test -Dtest=LaunchModsActivity
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchModsActivity {

    @Test
    public void launch() throws Exception {
        ModsApiStandIn api = new ModsApiStandIn();
        // Both clients are static, so they are set before the activity is built, and every request
        // made during setup goes to the same api.
        ApiRequest.client = api.client();
        FileDownloader.client = api.client();

        ModsActivity activity = Robolectric.buildActivity(ModsActivity.class).setup().get();
        // The header and message printed below come from string resources; the dialog is dismissed
        // so it cannot block the pager.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + activity.getString(R.string.main_activity_alert_cookies_header) + " - "
                + activity.getString(R.string.main_activity_alert_cookies_message));
        notice.dismiss();

        ViewPager pager = activity.findViewById(R.id.mods_activity_view_pager);
        TabLayout tabs = activity.findViewById(R.id.mods_activity_tab_layout);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            pager.setCurrentItem(tab, false);
            // instantiateItem returns the fragment for that position so its view can be read.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            View progress = page.findViewById(R.id.mod_category_fragment_progress_bar);
            // The list loads on a background thread and is delivered through the main looper.
            for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Tab " + tabs.getTabAt(tab).getText() + ":");
            RecyclerView list = page.findViewById(R.id.mod_category_fragment_list_view_mods);
            // Only the RecyclerView's current children are printed, that is, the cards it has laid
            // out.
            for (int i = 0; i < list.getChildCount(); i++) {
                View card = list.getChildAt(i);
                System.out.println("  " + text(card, R.id.mod_title) + "  likes " + text(card, R.id.mod_likes)
                        + "  downloads " + text(card, R.id.mod_downloads));
            }
            if (page.findViewById(R.id.mod_category_fragment_linear_layout_error).getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(page, R.id.mod_category_fragment_text_view_error_description));
            }
        }
        api.server.shutdown();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
