/*
 * Hosts a torrent search screen whose single result fragment is tied to one query. handleIntent
 * runs on first create and on each new intent. It takes the query from the search extra or, for a
 * VIEW link starting with "hdvb", from its q parameter. startSearch logs the query, sets the title
 * and swaps in a new TorrentSearchFragment unless the current one already holds that query. Voice
 * search starts from a "voice" mode extra or the search key, and the recognised text comes back
 * through onActivityResult with request code 4000.
 */
package com.minovex.fs.ui.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minovex.fs.ui.fragments.QueryProvider;
import com.minovex.fs.ui.fragments.TorrentSearchFragment;

import dkc.video.beta_vbox.R;

import app.search.item.SearchHistoryHelper;
import app.ui.VoiceSearchKt;

import java.util.List;

public class TorrentsActivity extends BaseActivity {
    /**
     * Reset to "" for each intent, and set to null when the extras lack a query.
     */
    private String searchQuery = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_t_search;
    }

    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        searchQuery = "";
        if (extras != null) {
            searchQuery = extras.getString(SearchManager.QUERY);
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String uri = intent.getDataString();
            // The link's q parameter, when present and non-empty, overrides the query from the
            // extras.
            if (!TextUtils.isEmpty(uri) && uri.startsWith("hdvb")) {
                Uri data = intent.getData();
                if (data != null) {
                    String urlQuery = data.getQueryParameter("q");
                    if (!TextUtils.isEmpty(urlQuery)) {
                        searchQuery = urlQuery;
                    }
                }
            }
        }
        // Voice search below still starts even when a text search has just run.
        if (!TextUtils.isEmpty(searchQuery)) {
            startSearch(searchQuery);
        }

        // Check if this was the voice search action
        if ("voice".equalsIgnoreCase(intent.getStringExtra("mode"))) {
            if (VoiceSearchKt.startVoiceSearch(this)) {
            }
        }
    }

    private void startSearch(String query) {
        if(TextUtils.isEmpty(query))
            return;
        SearchHistoryHelper.logSearchQuery(getApplicationContext(), query, "torrent");
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.search_torrents_title, query));
        QueryProvider content = (QueryProvider) getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        // Only the stored query is lower-cased, so the update is skipped only when the new query
        // already equals that lower-cased form. For example, "matrix" matches a fragment holding
        // "Matrix", but "Matrix" does not and builds a new fragment.
        if (content != null && content.getQuery() != null && content.getQuery().toLowerCase().equals(query)) {
            // skip update. Same fragment
        } else {
            Fragment searchFragment = new TorrentSearchFragment();
            Bundle args = new Bundle();
            args.putString(SearchManager.QUERY, query);
            searchFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detailsContainer, searchFragment);
            // commitAllowingStateLoss lets the swap happen even after the activity's state has
            // been saved, at the cost that this change may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Voice results arrive under request code 4000, and only the first, best-ranked match is
        // used.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                String spokenText = results.get(0);
                if (!TextUtils.isEmpty(spokenText)) {
                    startSearch(spokenText);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the restored fragment already holds the search, so the intent is not
        // handled again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            handleIntent(intent);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The list loads once shown (setMenuVisibility); hosted alone, no pager shows it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        if (fragment != null) fragment.setMenuVisibility(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first so that later getIntent calls see the new link.
        setIntent(intent);
        handleIntent(intent);

        super.onNewIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The icon is a microphone when voice search is enabled and a magnifier otherwise.
        if (searchItem != null)
            searchItem.setIcon(VoiceSearchKt.isVoiceSearchEnabled(this)
                    ? R.drawable.ic_keyboard_voice_24dp
                    : R.drawable.ic_search_24dp);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        // Falls back to the system search UI when voice search does not start.
        if (VoiceSearchKt.startVoiceSearch(this)) {
            return true;
        }
        return super.onSearchRequested();
    }
}
