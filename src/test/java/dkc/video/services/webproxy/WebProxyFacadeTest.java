package dkc.video.services.webproxy;

import android.app.Application;

import com.peldavel.conf.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A url is sent through the web proxy host only when the "webproxy" setting names one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebProxyFacadeTest {

    @Test
    public void urlIsWrappedWithTheConfiguredProxyHost() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "app_url_webproxy", "http://proxy.test/");
        WebProxyFacade.init(app);

        HttpUrl url = WebProxyFacade.wrapWithProxy("https://tracker.test/torrent/5?x=1");

        assertEquals("http://proxy.test/torrent/5?x=1", url.toString());
    }

    @Test
    public void withoutTheSettingNothingIsWrapped() {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.putString(app, "app_url_webproxy", "");
        WebProxyFacade.init(app);

        assertNull(WebProxyFacade.wrapWithProxy("https://tracker.test/torrent/5"));
    }
}
