/*
 * Opens the mod browser: a tab strip with three category pages, each a fragment listing mods for
 * one search type. On first run it also shows a cookie notice whose okay button clears the
 * first-run flag. Each onStart logs an analytics select-content event naming this activity.
 */
package me.jallarix.modsforminecraftpelite;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import me.jallarix.modsforminecraftpelite.search.SearchType;
import me.jallarix.modsforminecraftpelite.fragment.ModCategoryFragment;

public class ModsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mods_activity);

        setUpViewPager();

    }

    private void setUpViewPager() {

        // The dialog is shown over the pager; building the pager does not wait for the user's
        // answer.
        if (isFirstRun()) {

            showCookieDialog();

        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.mods_activity_view_pager);
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            // Parallel to titles: position i shows searchTypes[i] under titles[i]. Both arrays
            // must keep the same length and order, since getCount reads only searchTypes.
            private SearchType[] searchTypes = {SearchType.ALL_MODS, SearchType.MOST_RECENT, SearchType.MOST_DOWNLOADS};
            private String[] titles = {"All", "New", "Most Downloads"};

            @Override
            public Fragment getItem(int position) {

                // The state adapter creates fragments on demand and may drop off-screen ones after
                // saving their state, so each call returns a new fragment.
                return ModCategoryFragment.newInstance(searchTypes[position]);

            }

            @Override
            public int getCount() {

                return searchTypes.length;

            }

            @Override
            public CharSequence getPageTitle(int position) {

                return titles[position];

            }

        };

        viewPager.setAdapter(fragmentStatePagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.mods_activity_tab_layout);
        // Tab labels come from getPageTitle, and tapping a tab switches the page.
        tabLayout.setupWithViewPager(viewPager);

    }

    private boolean isFirstRun() {

        // Defaults to true, so a device with no stored flag counts as a first run.
        return getSharedPreferences("localPreferences", MODE_PRIVATE).getBoolean("isFirstRun", true);

    }

    private void showCookieDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.main_activity_alert_cookies_header);
        alert.setMessage(R.string.main_activity_alert_cookies_message);
        alert.setPositiveButton(R.string.main_activity_alert_cookies_okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Only this button clears the flag. Choosing more info or dismissing the dialog
                // leaves it set, so the notice returns the next time the activity is created.
                getSharedPreferences("localPreferences", MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();

            }

        });

        alert.setNegativeButton(R.string.main_activity_alert_cookies_more_info, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                try {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.main_activity_alert_cookies_more_info_url)));
                    startActivity(intent);

                } catch (ActivityNotFoundException ex) {

                    // Reached when no installed app can open the info link.
                    Toast.makeText(ModsActivity.this, R.string.toastInstallBrowser, Toast.LENGTH_LONG).show();

                }

            }

        });

        alert.show();

    }

    @Override
    protected void onStart() {
        super.onStart();

        Bundle bundle = new Bundle();
        // The content type is the fully qualified class name.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, getClass().getName());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

}
