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

import com.minovex.fs.FSApp;
import com.minovex.fs.ui.fragments.QueryProvider;
import com.minovex.fs.ui.fragments.SearchFragment;

import dkc.video.beta_vbox.R;

import app.search.item.SearchHistoryHelper;
import app.ui.VoiceSearchKt;

import java.util.List;

/**
 * Film search screen. The query comes from the search extras, from the q parameter of an hdvb
 * view link, or from a voice recognition result; SearchFragment shows the results.
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_items;
    }

    private void handleIntent(Intent intent) {
        String searchQuery = intent.getStringExtra(SearchManager.QUERY);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String uri = intent.getDataString();
            if (!TextUtils.isEmpty(uri) && uri.startsWith("hdvb")) {
                Uri data = intent.getData();
                if (data != null && !TextUtils.isEmpty(data.getQueryParameter("q"))) {
                    searchQuery = data.getQueryParameter("q");
                }
            } else if (!TextUtils.isEmpty(uri)) {
                // A SuggestionsProvider row: its intent data is the film's page, its extra data the source tag
                FSApp.openFilmActivity(this, null, uri, null, intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
                finish();
                return;
            }
        }
        startSearch(searchQuery);

        if ("voice".equalsIgnoreCase(intent.getStringExtra("mode"))) {
            VoiceSearchKt.startVoiceSearch(this);
        }
    }

    private void startSearch(String query) {
        if (TextUtils.isEmpty(query))
            return;
        SearchHistoryHelper.logSearchQuery(getApplicationContext(), query, "search");
        QueryProvider content = (QueryProvider) getSupportFragmentManager().findFragmentById(R.id.detailsContainer);
        if (content == null || !query.equals(content.getQuery())) {
            Fragment searchFragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString(SearchManager.QUERY, query);
            searchFragment.setArguments(args);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.detailsContainer, searchFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && results.size() > 0) {
                startSearch(results.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (searchItem != null)
            searchItem.setIcon(VoiceSearchKt.isVoiceSearchEnabled(this)
                    ? R.drawable.ic_keyboard_voice_24dp
                    : R.drawable.ic_search_24dp);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            return onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        if (VoiceSearchKt.startVoiceSearch(this)) {
            return true;
        }
        return super.onSearchRequested();
    }
}
