/*
 * Full-screen image gallery. onCreate reads a list of image URLs, a start position, a title and an
 * optional Film from the intent extras, and fills a ViewPager adapter with the URLs. For the film
 * it starts a background screenshot load, and those URLs are appended to the same adapter without
 * duplicates. The action bar subtitle shows "current/total" and is kept up to date by a page
 * listener. Tapping an image toggles the slideshow controller, and the download menu item hands
 * the current page's URL to the download manager.
 */
package com.minovex.fs.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.fs.film.ScreenshotLoader;
import com.minovex.fs.util.AppDiagnostics;
import com.minovex.fs.util.ImageUrlUtils;
import com.minovex.fs.util.ToggleController;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import dkc.video.beta_vbox.R;
import dkc.video.players.downloaders.DownloadManagerDownloader;
import dkc.video.services.entities.Film;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.ui.MessageUtilsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
    /**
     * Set in onCreate. Methods that can run earlier or later check it for null first.
     */
    ViewPager pager;
    /**
     * Created in onCreate. Screenshot results are merged into it by onScreenshotsLoaded.
     */
    private ImagePagerAdapter imageAdapter = null;
    /**
     * Holds at most one screenshot subscription. loadScreenshots treats a non-empty set as
     * "already loading", and onDestroy clears it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created by startSlideshow at the end of onCreate. hideRunnable and the tap listener both
     * dereference it, so it must exist before either can run.
     */
    private ToggleController slideshow;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTitle(position);
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the posted runnable also
     * runs on the main thread.
     */
    Handler handler = new Handler();

    /**
     * Calls show on the slideshow controller. It is posted by scheduleAutoHide from onPostCreate.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            slideshow.show();
        }
    };

    /**
     * Removing any pending copy first means a repeated call restarts the delay rather than
     * queueing a second run.
     */
    private void scheduleAutoHide(int time) {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, time);
    }

    /**
     * The subtitle is one-based and uses the adapter's current count. For example, position 0 with
     * 5 images shows "1/5". The count includes screenshots added later, because
     * onScreenshotsLoaded calls this again.
     */
    public void updateTitle(int position) {
        if (pager != null) {
            ImagePagerAdapter adapter = (ImagePagerAdapter) pager.getAdapter();
            if (adapter != null) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setSubtitle(String.format("%d/%d", position + 1, adapter.getCount()));
                }
            }
        }
    }

    /**
     * Takes the pager's current item as an index into the adapter list, and an out-of-range index
     * does nothing. If requestStoragePermission returns false the method stops here. The
     * permission result handler below calls it again for request code 13887 once permission is
     * granted.
     */
    private void downloadCurrentImage() {
        if (imageAdapter == null || pager == null)
            return;
        if (imageAdapter.images != null) {
            int i = pager.getCurrentItem();
            if (i >= 0 && imageAdapter.images.size() > i) {
                String url = imageAdapter.images.get(i);
                DownloadManagerDownloader down = new DownloadManagerDownloader(this);
                if (!down.requestStoragePermission(this)) return;
                // The target folder is Downloads/<app label>/<action bar title>. The title level
                // is added only when the action bar has a title.
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File parentDir = new File(dir, AppDiagnostics.getAppLabel(this));
                if (getSupportActionBar() != null) {
                    Object extra = getSupportActionBar().getTitle();
                    if (extra != null) {
                        // Strips | ? * < " : > [ ] / and ' so the title fits in one folder name.
                        // For example, "Film: Part 2/3" becomes "Film Part 23".
                        parentDir = new File(parentDir, extra.toString().replaceAll("[|\\?*<\\\":>\\[\\]/']+", ""));
                    }
                }
                down.setDestination(parentDir.getAbsolutePath());
                down.enqueueRequest(url, null, null, null, null, true);
                MessageUtilsKt.showToastRes(this, R.string.downloadmanager_download_started);
            }
        }
    }

    /**
     * Runs only for a non-null film while no subscription is held. The loader works on the io
     * scheduler, delivers on the main thread, and is cut off at DESTROY. A null list is ignored,
     * and errors are logged with the film id.
     */
    private void loadScreenshots(final Film film) {
        if (film == null || disposables.size() > 0) return;
        timber.log.Timber.d("loadScreenshots");
        disposables.add(ScreenshotLoader.getScreenshots2(getApplicationContext(), film)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> images) throws Exception {
                        timber.log.Timber.d("notifyGalleryUpdated");
                        if (images != null) {
                            onScreenshotsLoaded(images);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable != null) timber.log.Timber.e(throwable, film.getId());
                    }
                }));
    }

    /**
     * setImages only appends URLs that are not already present, so the pages from the intent keep
     * their positions and screenshots follow them. The subtitle is refreshed because the total has
     * changed.
     */
    private void onScreenshotsLoaded(List<String> images) {
        if (images != null) {
            if (imageAdapter != null) {
                imageAdapter.setImages(images);
                imageAdapter.notifyDataSetChanged();
                updateTitle(pager.getCurrentItem());
            }
        }
    }

    private void onTapToggle() {
        slideshow.toggle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    protected void setUpViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.img_bg_frame);
        Bundle bundle = getIntent().getExtras();
        int pagerPosition = 0;
        ArrayList<String> list = new ArrayList<>();

        if (bundle != null) {
            // If this extra is missing, list becomes null, and setImages(null) leaves the adapter
            // empty instead of failing.
            list = (ArrayList<String>) bundle.getSerializable(IMAGE_LIST);
            pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
            String title = bundle.getString("title");
            if (!TextUtils.isEmpty(title)) {
                if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
            }
            // This is called before the adapter exists. Results are posted to the main thread
            // through observeOn, so they arrive after onCreate has created the adapter.
            loadScreenshots((Film) bundle.get("film"));
        }

        // On recreation the saved page position replaces the one from the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        imageAdapter = new ImagePagerAdapter(getLayoutInflater());

        pager = (ViewPager) findViewById(R.id.pager);
        imageAdapter.setImages(list);
        pager.setAdapter(imageAdapter);
        pager.setCurrentItem(pagerPosition);
        pager.addOnPageChangeListener(pageChangeListener);
        // setCurrentItem runs before the listener is added, so the first subtitle is set
        // explicitly here.
        updateTitle(pagerPosition);

        startSlideshow();

    }

    /**
     * Creating the controller last ensures that pager is already attached when it is built.
     */
    private void startSlideshow() {
        slideshow = ToggleController.create(this, pager, 2);
        slideshow.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        // Detaches the listener so no late page callback touches the action bar after destruction.
        if (pager != null) pager.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.file_menu_download) {
            downloadCurrentImage();
            return true;
        } else if (id == android.R.id.home) {
            // The home (up) button simply closes the gallery.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Shows the slideshow controller 100 ms after creation finishes, through the delayed
        // runnable.
        scheduleAutoHide(100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only the first permission's result is checked. On a grant, the download of the page
            // that is current at that moment is retried.
            case 13887:
                // an interrupted request delivers empty result arrays
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadCurrentImage();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on onCreate having set pager. The value is read back in onCreate as
        // STATE_POSITION.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    private static final String IMAGE_LIST = "images";
    private static final String IMAGE_POSITION = "IMAGE_POSITION";
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Provides one page per URL. saveState returns null and restoreState does nothing, so the
     * pages are rebuilt from the images list alone.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Starts empty and grows only through setImages, which keeps first-seen order and skips
         * duplicates.
         */
        private ArrayList<String> images = new ArrayList<>();

        private LayoutInflater inflater;

        ImagePagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.size();
        }

        /**
         * Each page inflates a fresh layout, wires the tap toggle, and starts a Glide load into
         * its PhotoView.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final String url = images.get(position);

            imageView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    onTapToggle();
                }
            });

            // A URL containing "cover" gets loading_image as its error placeholder, and any other
            // URL gets nobackdrop. Memory caching is skipped, the disk cache is automatic, and
            // ARGB_8888 is used without hardware bitmaps.
            boolean isCover = url.contains("cover");
            RequestOptions options = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .disallowHardwareConfig()
                            .fitCenter()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .error(isCover ? R.drawable.loading_image : R.drawable.nobackdrop);
            // The request for the original URL is combined through error() with a second request for
            // the proxied form of the same URL.
            Glide.with(ImagePagerActivity.this.getBaseContext())
                    .load(url)
                    .error(Glide.with(ImagePagerActivity.this.getBaseContext())
                    .load(ImageUrlUtils.toProxyUrl(url)))
                    .apply(options)
                    .into(imageView);
            // Added at index 0 of the container. The returned layout doubles as the page key
            // checked by isViewFromObject.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, so equals matches a page to its own layout.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Appends each URL not already present. For example, a list [a, b] merged with [b, c]
         * becomes [a, b, c]. A null argument is ignored, and each contains call scans the whole
         * list.
         */
        public void setImages(List<String> images) {
            if (images != null) {
                for (String image : images) {
                    if (!this.images.contains(image)) {
                        this.images.add(image);
                    }
                }
            }
        }
    }
}
