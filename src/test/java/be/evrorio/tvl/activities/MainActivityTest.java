package be.evrorio.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import be.evrorio.tvl.R;
import be.evrorio.tvl.fragments.FragmentWebView;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CONFIG = "{\"general\": {\"colorPrimary\": \"#123456\","
            + " \"websiteURL\": \"http://localhost:8080/site\", \"appname\": \"tvl\"}}";

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Serves CONFIG at R.string.url, starts MainActivity as Android does and waits for its first tab. */
    static MainActivity startWithConfig(MockWebServer server) throws Exception {
        server.enqueue(new MockResponse().setBody(CONFIG));
        server.start(8080);
        return waitForTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Idles the main looper until SetupViewsFromJson, whose doInBackground runs on its own thread, has shown a page. */
    static MainActivity waitForTab(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 1000 && shownPage(activity) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    static FragmentWebView shownPage(MainActivity activity) {
        return (FragmentWebView) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsTheTabAndPageOfTheServedConfig() throws Exception {
        MainActivity activity = startWithConfig(server);

        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, activity.llTabs.getVisibility());
        assertEquals(View.VISIBLE, activity.rlTab1.getVisibility());
        assertEquals(View.GONE, activity.rlTab2.getVisibility());
        assertEquals(View.GONE, activity.rlTab3.getVisibility());
        assertEquals(R.drawable.tab1, shadowOf(activity.imgLogo1.getDrawable()).getCreatedFromResId());
        assertEquals(0xFF123456, color(activity.rlTab1));
        assertEquals(0xFF123456, color(activity.colorRect));
        WebView webView = shownPage(activity).getView().findViewById(R.id.webview);
        assertEquals("http://localhost:8080/site", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.isSplashShowing);
    }
}
