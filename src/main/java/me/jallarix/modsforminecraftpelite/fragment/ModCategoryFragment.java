/*
 * Shows the mods for one search type in a single-column grid. It loads the current page when the
 * view is created and appends later pages when the user scrolls near the end of the list. The
 * shared state works together: mods is the list the adapter shows, page is the last page merged
 * in, loadingMore stops overlapping next-page requests, and subscription holds the latest request.
 * The view switches between a progress bar, an error panel with a retry button, and the list.
 * Create it through newInstance so that onCreate finds its search type argument.
 */
package me.jallarix.modsforminecraftpelite.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import me.jallarix.network.NetworkUtils;
import me.jallarix.modsforminecraftpelite.App;
import me.jallarix.modsforminecraftpelite.Mod;
import me.jallarix.modsforminecraftpelite.ModActivity;
import me.jallarix.modsforminecraftpelite.ModAdapter;
import me.jallarix.modsforminecraftpelite.R;
import me.jallarix.modsforminecraftpelite.callback.ResultCallback;
import me.jallarix.modsforminecraftpelite.exception.NoModsException;
import me.jallarix.modsforminecraftpelite.api.mods.ModListFetcher;
import me.jallarix.modsforminecraftpelite.search.SearchType;

import rx.Subscription;
import rx.functions.Action1;

public class ModCategoryFragment extends Fragment {

    /**
     * Cached in onCreate and used for Glide, for intents and for the connectivity check.
     */
    private Context context;

    /**
     * Supplies the cache directory that is passed to every fetch.
     */
    private App app;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View errorView;
    private ModAdapter adapter;

    /**
     * Null until loadMods receives a non-empty page; after that, loadNextPage appends to this same
     * list.
     */
    private List<Mod> mods;
    private SearchType searchType;

    /**
     * Read by the scroll listener, so only one next-page request can start at a time.
     */
    private boolean loadingMore = false;
    /**
     * loadNextPage asks for page + 1 and advances this only when that page has items.
     */
    private int page = 0;

    /**
     * Each load replaces this; onDestroy unsubscribes it so that callbacks stop touching views.
     */
    private Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        app = (App) getActivity().getApplication();
        // The argument must be the enum constant name that newInstance stores; valueOf throws for
        // any other string.
        searchType = SearchType.valueOf(getArguments().getString("search_type"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.mod_category_fragment, container, false);
        recyclerView = (RecyclerView) content.findViewById(R.id.mod_category_fragment_list_view_mods);
        progressBar = (ProgressBar) content.findViewById(R.id.mod_category_fragment_progress_bar);
        errorView = content.findViewById(R.id.mod_category_fragment_linear_layout_error);
        // Retry reloads the current page value, which is 0 unless later pages were already
        // appended.
        errorView.findViewById(R.id.mod_category_fragment_button_error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMods();
            }
        });
        // A span count of 1 lays the grid out as one column.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        // Tapping a mod opens ModActivity with that Mod passed as the "mod" extra.
        adapter = new ModAdapter(mods, Glide.with(context), new ResultCallback<Mod>() {
            @Override
            public void onResult(Mod mod) {
                Intent modIntent = new Intent(context, ModActivity.class);
                modIntent.putExtra("mod", mod);
                startActivity(modIntent);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips the check until the list has laid out at least one child.
                if (layoutManager.getChildCount() > 0) {
                    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (!loadingMore) {
                        // Fires near the end of the list; with 20 mods loaded, seeing position 18
                        // completely (18 >= 20 - 2) requests the next page.
                        if (lastVisiblePosition >= mods.size() - 2) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        // Runs after the views above are bound, because loadMods changes their visibility.
        loadMods();
        return content;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a pending fetch from calling back into a destroyed fragment.
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        // Detaching the adapter lets the RecyclerView release it along with its items.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Shows only the progress bar, then fetches the current page; results replace mods, and
     * failures or an empty page go to the error panel.
     */
    private void loadMods() {
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        subscription = ModListFetcher.fetchMods(app.getCacheDir(), searchType, page)
                .subscribe(new Action1<List<Mod>>() {
                    @Override
                    public void call(List<Mod> mods) {
                        // An empty list is shown as an error with its own message instead of an
                        // empty grid.
                        if (mods.size() == 0) {
                            showError(new NoModsException());
                        } else {
                            // Replacing the list rather than appending to it means a retry never
                            // duplicates items.
                            ModCategoryFragment.this.mods = mods;
                            adapter.setMods(ModCategoryFragment.this.mods);
                            // Re-enables scroll paging once a fresh list is showing.
                            loadingMore = false;
                            progressBar.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        showError(throwable);
                    }
                });
    }

    /**
     * Appends the next page; an empty page leaves loadingMore set, which ends loading for this
     * list, and a failed one clears it so the next scroll asks again.
     */
    private void loadNextPage() {
        // Set before the request starts, so scroll events during the fetch start nothing more.
        loadingMore = true;
        // page is not advanced here, so a failed request is retried for the same page number.
        subscription = ModListFetcher.fetchMods(app.getCacheDir(), searchType, page + 1)
                .subscribe(new Action1<List<Mod>>() {
                    @Override
                    public void call(List<Mod> nextMods) {
                        if (nextMods.size() > 0) {
                            page++;
                            // Appends into the same list object the scroll listener measures, then
                            // hands it back to the adapter.
                            mods.addAll(nextMods);
                            adapter.setMods(mods);
                            loadingMore = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loadingMore = false;
                    }
                });
    }

    /**
     * Chooses the error text: NoModsException gets the no-mods string, and any other failure gets
     * the offline or unexpected-error text depending on connectivity.
     */
    private void showError(Throwable throwable) {
        TextView errorDescription = (TextView) errorView.findViewById(R.id.mod_category_fragment_text_view_error_description);
        if (throwable instanceof NoModsException) {
            errorDescription.setText(R.string.mods_category_fragment_no_mods);
        } else {
            // When the device is online, the failure is reported as unexpected; otherwise, it is
            // reported as offline.
            errorDescription.setText(NetworkUtils.isOnline(context) ? R.string.error_unexpected_description
                    : R.string.error_offline_description);
        }
        showErrorView();
    }

    private void showErrorView() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the enum name under "search_type", which onCreate reads back with valueOf.
     */
    public static ModCategoryFragment newInstance(SearchType searchType) {
        ModCategoryFragment modCategoryFragment = new ModCategoryFragment();
        Bundle arguments = new Bundle();
        arguments.putString("search_type", searchType.toString());
        modCategoryFragment.setArguments(arguments);
        return modCategoryFragment;
    }

}
