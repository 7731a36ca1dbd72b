/*
 * Adds a start-side navigation drawer to BaseActivity. After the content view exists, setupDrawer
 * fills a list with the subclass items, a divider, and the search (TV mode only), settings and
 * about entries, then routes taps through onDrawerItemSelected to FSApp screens. In the sliding
 * layout, the toolbar navigation icon toggles the drawer via the home menu item. A drawer listener
 * moves focus and enables a Back callback that closes the drawer only while it is open, and an
 * optional SwipeHelper sees every touch. In the fixed layout none of that wiring is created.
 */
package com.minovex.fs.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.minovex.fs.FSApp;
import com.minovex.fs.util.AppSettings;
import com.minovex.fs.util.CategoryUtils;
import com.minovex.fs.util.SwipeHelper;
import com.peldavel.conf.AppConfig;

import dkc.video.beta_vbox.R;

public abstract class BaseNavDrawerActivity extends BaseActivity implements AdapterView.OnItemClickListener, SwipeHelper.SwipeListener {
    /**
     * The drawer fields are null until setupDrawer runs, and drawerLayout stays null if the layout
     * has no drawer_layout view; the open, close and toggle paths check for that.
     */
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private View drawerView;
    private DrawerAdapter drawerAdapter;
    private SwipeHelper swipeHelper;
    private androidx.activity.OnBackPressedCallback backCallback;

    /**
     * Created on the first drawer open and registered with this activity as lifecycle owner, so
     * the dispatcher drops it when the activity is destroyed. It starts disabled, so Back behaves
     * normally until the drawer opens.
     */
    private void ensureBackCallback() {
        if (backCallback != null) return;

        backCallback = new androidx.activity.OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                closeDrawer();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch goes to the swipe helper first, and normal dispatch still runs whatever the
        // helper does with it.
        if (swipeHelper != null) swipeHelper.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    protected abstract void addDrawerItems(DrawerAdapter mAdapter);

    @Override
    protected void setupActionBar() {
        if (toolbar != null) {
            // Hides the up arrow BaseActivity would enable. In the sliding layout the drawer icon
            // replaces it; since the toolbar is the support action bar, its click arrives as
            // android.R.id.home.
            setActionBarHomeEnabled(false);
            if (!isFixedLayout()) {
                toolbar.setNavigationIcon(R.drawable.ic_drawer);
                toolbar.setNavigationContentDescription(R.string.drawer_open);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the content view, which setupDrawer needs to find the drawer views.
        super.onCreate(savedInstanceState);
        setupDrawer();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Null or divider rows return before the drawer is closed, so it stays open. Out-of-range
        // positions skip selection but still close it.
        if (drawerAdapter != null && drawerAdapter.getCount() > position) {
            DrawerItem selectedItem = drawerAdapter.getItem(position);
            if (selectedItem == null || selectedItem instanceof DividerItem) return;
            onDrawerItemSelected(selectedItem);
        }
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerLayout != null && item != null) {
            int itemId = item.getItemId();
            // While a drawer layout exists, home toggles the drawer and never reaches
            // BaseActivity's up navigation.
            if (itemId == android.R.id.home) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (drawerLayout != null) {
            // 3 closes an open drawer, 4 opens a closed one
            switch (newState) {
                case 3:
                    if (isDrawerOpen()) {
                        closeDrawer();
                    }
                    break;
                case 4:
                    if (!isDrawerOpen()) {
                        openDrawer();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void initSwipeHelper() {
        // Without the full-screen slide setting swipeHelper stays null and dispatchTouchEvent
        // skips it. The helper is created enabled.
        if (AppSettings.isFullscreenSlide(getApplicationContext())) {
            swipeHelper = new SwipeHelper(this, this);
            swipeHelper.setEnabled(true);
        }
    }

    protected boolean isFixedLayout() {
        return FSApp.isSideMenuFixed(getApplicationContext());
    }

    public boolean isDrawerOpen() {
        // Tests the drawer_view child itself, while openDrawer and closeDrawer act on the start
        // gravity.
        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }

    protected void onDrawerItemSelected(final DrawerItem item) {
        switch (item.getAction()) {
            case "ACTION_SETTINGS":
                FSApp.openSettings(this);
                break;
            case "ACTION_HIST":
                // 9 is the id BaseHomeActivity maps to HistoryFragment.
                FSApp.openHome(this, 9, true, false);
                break;
            case "ACTION_HOME":
                // Reopens the last category saved by the home screen, or the default if none was
                // saved. When that was id 10, category 1 is opened through openHomeCategory
                // instead. Actions not listed in this switch, such as category actions, do nothing
                // here.
                final int lastHome = AppConfig.getInt(getApplicationContext(), "last_home_cat", CategoryUtils.getDefaultCategoryId(getApplicationContext()));
                if (lastHome == 10) {
                    FSApp.openHomeCategory(this, 1);
                } else {
                    FSApp.openHome(this, lastHome, false, false);
                }
                break;
            case "ACTION_SEARCH":
                FSApp.openSearch(this);
                break;
            case "ACTION_ABOUT":
                FSApp.openAbout(this);
                break;
        }
    }

    protected void focusDrawerContent() {
        // The DrawerLayout's first child is taken to be the main content; subclasses may send
        // focus elsewhere.
        drawerLayout.getChildAt(0).requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onSwipeDone() {
    }

    public void closeDrawer() {
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openDrawer() {
        if (drawerLayout != null) drawerLayout.openDrawer(GravityCompat.START);
    }

    protected void setCheckedAction(String action) {
        // Only the first item with a matching action is checked; an unknown action leaves the
        // current check as it was. Divider rows have a null action and never match.
        if (TextUtils.isEmpty(action) || drawerAdapter == null) return;
        for (int i = 0; i < drawerAdapter.getCount(); i++) {
            DrawerItem item = drawerAdapter.getItem(i);
            if (action.equals(item.getAction())) {
                drawerList.setItemChecked(i, true);
                break;
            }
        }

    }

    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        }
        drawerView = findViewById(R.id.drawer_view);

        drawerList = (ListView) findViewById(R.id.drawer_list);

        drawerAdapter = new DrawerAdapter(this);
        // Row order: subclass items, a divider, search only in TV UI mode, then settings and
        // about.
        addDrawerItems(drawerAdapter);
        drawerAdapter.add(new DividerItem());
        if (AppSettings.isTvUiMode(getApplicationContext()))
            drawerAdapter.add(new DrawerItem("ACTION_SEARCH", getString(R.string.menu_search), R.drawable.ic_search_24dp));
        drawerAdapter.add(new DrawerItem("ACTION_SETTINGS", getString(R.string.menu_settings), R.drawable.ic_settings_24dp));
        drawerAdapter.add(new DrawerItem("ACTION_ABOUT", getString(R.string.menu_about), R.drawable.ic_info_24dp));
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(this);

        if (isFixedLayout()) {
            // In the fixed layout, right D-pad focus moves from the list to the view with id
            // android.R.id.list. No drawer listener, Back callback or swipe helper is set up.
            if (drawerList != null)
                drawerList.setNextFocusRightId(android.R.id.list);
        } else {
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int i) {
                }

                @Override
                public void onDrawerSlide(View view, float offset) {
                }

                @Override
                public void onDrawerClosed(View view) {
                    focusDrawerContent();
                    // Back returns to its default handling once the drawer has closed.
                    if (backCallback != null) backCallback.setEnabled(false);
                }

                @Override
                public void onDrawerOpened(View view) {
                    ensureBackCallback();
                    // If focus was in the main content, it moves into the opened drawer so D-pad
                    // users land on the menu.
                    if (drawerLayout.getChildAt(0).hasFocus())
                        view.requestFocus(View.FOCUS_FORWARD);
                    if (backCallback != null) backCallback.setEnabled(true);
                }

            });
            initSwipeHelper();
        }
    }

    /**
     * Plain row model; onDrawerItemSelected and setCheckedAction both match on the action string.
     */
    public static class DrawerItem {
        private String actionId;
        private String label;
        private int iconRes;

        public DrawerItem(String action, String label, int iconRes) {
            this.actionId = action;
            this.label = label;
            this.iconRes = iconRes;
        }

        public String getAction() {
            return actionId;
        }
    }

    /**
     * Has a null action and label and no icon; the adapter draws it with the divider layout and
     * disables it.
     */
    public static class DividerItem extends DrawerItem {
        public DividerItem() {
            super(null, null, 0);
        }
    }

    public static class DrawerAdapter extends ArrayAdapter<DrawerItem> {

        public DrawerAdapter(Context ctx) {
            // Resource 0 is never used, because getView inflates its own layouts.
            super(ctx, 0);
        }

        @Override
        public int getItemViewType(int position) {
            DrawerItem item = getItem(position);
            // Type 1 is a divider, 0 an ordinary row. With two view types, ListView passes getView
            // only recycled views of the row's own type, so the ViewHolder cast for type 0 finds a
            // holder.
            return item instanceof DividerItem ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row, which keeps divider rows
            // unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            DrawerItem item = getItem(position);
            return !(item instanceof DividerItem);
        }

        @Override
        public View getView(int position, View listItemView, ViewGroup parent) {
            DrawerItem item = getItem(position);

            int viewType = getItemViewType(position);
            if (viewType == 1) {
                // Dividers are inflated anew on each call and not reused.
                return LayoutInflater.from(getContext()).inflate(R.layout.drawer_item_divider, parent, false);
            }

            ViewHolder holder;

            if (listItemView == null) {
                listItemView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_item, parent, false);
                holder = new ViewHolder();
                holder.bindViews(listItemView);
                listItemView.setTag(holder);
            } else {
                holder = (ViewHolder) listItemView.getTag();
            }

            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.label);

            return listItemView;
        }
    }

    /**
     * Kept in the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView icon;
        public TextView title;

        public void bindViews(View view) {
            icon = (ImageView) view.findViewById(R.id.menu_icon);
            title = (TextView) view.findViewById(R.id.menu_title);
        }
    }
}
