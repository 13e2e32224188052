/*
 * Drives MainActivity under Robolectric against a MockWebServer on port 8080, then checks what the
 * activity shows: its tabs, colours, splash, retry view, touch handling, back navigation and
 * recreation. Most tests first queue the JSON config with serveConfig, then build the activity.
 * waitForTab then polls until a FragmentWebView fills R.id.container. The static helpers are
 * shared with FragmentWebViewTest, and @After shuts the server so the next test can bind the port
 * again. goOffline and goOnline swap the ConnectivityManager's active NetworkInfo, and each must
 * be given back what the other returned.
 */
package be.evrorio.tvl.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The #123456 colour is asserted later as the opaque ARGB int 0xFF123456, and websiteURL
     * points back at the same mock server so page loads stay local.
     */
    static final String CONFIG = "{\"general\": {\"colorPrimary\": \"#123456\","
            + " \"websiteURL\": \"http://localhost:8080/site\", \"appname\": \"tvl\"}}";

    /**
     * JUnit makes a fresh instance per test, so each test gets its own server, and stopServer
     * releases port 8080 for the next one.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The response is queued before start so the first request the activity makes receives CONFIG.
     * The port is fixed because the app's addresses and the expected URLs use localhost:8080.
     */
    static void serveConfig(MockWebServer server) throws Exception {
        server.enqueue(new MockResponse().setBody(CONFIG));
        server.start(8080);
    }

    /** Serves CONFIG at R.string.url, starts MainActivity as Android does and waits for its first tab. */
    public static MainActivity startWithConfig(MockWebServer server) throws Exception {
        serveConfig(server);
        return waitForTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Idles the main looper until SetupViewsFromJson, whose doInBackground runs on its own thread, has shown a page. */
    public static MainActivity waitForTab(MainActivity activity) throws InterruptedException {
        // Allows at most 1000 rounds of 10 ms, about ten seconds. The sleep gives the background
        // thread time to finish, and idle then runs whatever it posted to the main thread. The
        // activity is returned even if no page appeared, so the caller's assertions fail rather
        // than hang.
        for (int i = 0; i < 1000 && shownPage(activity) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    public static FragmentWebView shownPage(MainActivity activity) {
        // Returns null while the container is empty, which is the condition waitForTab loops on.
        return (FragmentWebView) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static WebView webView(MainActivity activity) {
        // Only valid once a page is shown and its view has been created; otherwise this throws a
        // NullPointerException.
        return shownPage(activity).getView().findViewById(R.id.webview);
    }

    /** Takes the network away, as Utils.isNetworkConnected sees it, and gives back what was there. */
    public static NetworkInfo goOffline() {
        // The previous NetworkInfo is read before it is cleared so goOnline can restore the exact
        // same object.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    public static void goOnline(NetworkInfo network) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(network);
    }

    static int color(View view) {
        // Only works when the background is a ColorDrawable, which is what setBackgroundColor
        // installs; any other drawable makes the cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsTheTabAndPageOfTheServedConfig() throws Exception {
        MainActivity activity = startWithConfig(server);

        // takeRequest returns the first recorded request, so this checks that the config was
        // fetched from /config.json.
        assertEquals("/config.json", server.takeRequest().getPath());
        assertEquals(View.VISIBLE, activity.llTabs.getVisibility());
        assertEquals(View.VISIBLE, activity.rlTab1.getVisibility());
        assertEquals(View.GONE, activity.rlTab2.getVisibility());
        assertEquals(View.GONE, activity.rlTab3.getVisibility());
        assertEquals(R.drawable.tab1, shadowOf(activity.imgLogo1.getDrawable()).getCreatedFromResId());
        assertEquals(0xFF123456, color(activity.rlTab1));
        assertEquals(0xFF123456, color(activity.colorRect));
        assertEquals("http://localhost:8080/site", shadowOf(webView(activity)).getLastLoadedUrl());
        // The splash stays up because only a page finish hides it, and this test never triggers
        // one.
        assertTrue(activity.isSplashShowing);
        assertEquals(View.VISIBLE, activity.rlSplash.getVisibility());
        assertEquals(View.VISIBLE, activity.progressSplash.getVisibility());
        assertEquals(View.GONE, activity.llContent.getVisibility());
    }

    @Test
    public void configFallsBackToThePackagesAssetWhenTheServerGivesNoJson() throws Exception {
        // Nothing listens at R.string.url: the package be.evrorio.atv picks atv.json.
        MainActivity activity = waitForTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With no server started, the config request fails, so these values come from the bundled
        // asset, not from CONFIG.
        assertEquals(0xFFC62828, color(activity.colorRect));
        assertEquals(0xFFC62828, color(activity.rlTab1));
        assertEquals("http://localhost:8080/atv/", shadowOf(webView(activity)).getLastLoadedUrl());

        // Each of the next two activity starts consumes one queued response, in order. The HTML
        // body fails the JSON check and leaves the asset's URL in place.
        server.enqueue(new MockResponse().setBody("<html>not json</html>"));
        server.enqueue(new MockResponse().setBody(CONFIG.replace("appname", "name")));
        server.start(8080);
        activity = waitForTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("http://localhost:8080/atv/", shadowOf(webView(activity)).getLastLoadedUrl());

        // Valid JSON that lacks a value of "general" is no config either.
        activity = waitForTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("http://localhost:8080/atv/", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsRetryAndRetryLoadsOnceOnline() throws Exception {
        // Connectivity is cut before the activity is built so its start-up check already sees no
        // network.
        NetworkInfo network = goOffline();
        serveConfig(server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.rlRetry.getVisibility());
        assertEquals(View.GONE, activity.progressSplash.getVisibility());
        assertNull(shownPage(activity));
        // Zero requests shows the offline start never asked for the config, so the queued response
        // is still waiting for the retry.
        assertEquals(0, server.getRequestCount());

        goOnline(network);
        // With the network restored, the retry fetches the config and shows the page as a normal
        // start would.
        activity.findViewById(R.id.btnRetry).performClick();
        waitForTab(activity);
        assertEquals(View.GONE, activity.rlRetry.getVisibility());
        assertEquals(0xFF123456, color(activity.colorRect));
        assertEquals("http://localhost:8080/site", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    private static void touch(View view, int action) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so this is an
        // event at the view's origin.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void touchDarkensTheTabAndUpOpensIt() throws Exception {
        MainActivity activity = startWithConfig(server);
        FragmentWebView first = shownPage(activity);
        // The bar is cleared first so that seeing 0xFF123456 afterwards proves the tab's release
        // set the colour again.
        activity.colorRect.setBackgroundColor(0);

        touch(activity.backgroundTab1, MotionEvent.ACTION_DOWN);
        assertEquals(0x55000000, color(activity.backgroundTab1));
        // A cancel removes the pressed overlay but opens nothing, so the same fragment must still
        // be shown.
        touch(activity.backgroundTab1, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, color(activity.backgroundTab1));
        assertEquals(0, color(activity.colorRect));
        assertSame(first, shownPage(activity));

        touch(activity.backgroundTab1, MotionEvent.ACTION_DOWN);
        touch(activity.backgroundTab1, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, color(activity.backgroundTab1));
        assertEquals(0xFF123456, color(activity.colorRect));
        // Releasing over the already open tab still replaces the fragment with a new instance that
        // loads the same site.
        assertNotSame(first, shownPage(activity));
        assertEquals("http://localhost:8080/site", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughThePageHistoryThenLeaves() throws Exception {
        MainActivity activity = startWithConfig(server);
        ShadowWebView page = shadowOf(webView(activity));
        // Two history entries let the WebView go back exactly once.
        page.pushEntryToHistory("http://localhost:8080/site");
        page.pushEntryToHistory("http://localhost:8080/site/next");

        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press calls no further goBack and finishes the activity, so only one step of
        // history was left to undo.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsThePageAndItsHistoryWithoutANewLoad() throws Exception {
        serveConfig(server);
        // The controller is kept so the same activity can be recreated later with its saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitForTab(controller.get());
        WebView before = webView(controller.get());
        shadowOf(before).pushEntryToHistory("http://localhost:8080/site");
        shadowOf(before).pushEntryToHistory("http://localhost:8080/site/next");

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertTrue(shadowOf(before).wasOnPauseCalled());
        assertEquals(View.GONE, activity.rlSplash.getVisibility());
        // A single request means the recreated activity reuses its state instead of fetching the
        // config again.
        assertEquals(1, server.getRequestCount());
        WebView after = webView(activity);
        assertNotSame(before, after);
        // The restored history's page, not a new load of the fragment's URL.
        assertEquals("http://localhost:8080/site/next", shadowOf(after).getLastLoadedUrl());
        // Both pushed entries survive recreation in the new WebView's back-forward list.
        assertEquals(2, after.copyBackForwardList().getSize());
        assertTrue(shadowOf(after).wasOnResumeCalled());
        // The fragment's arguments still carry the start address under the key "URL", even though
        // the WebView shows the later page.
        assertEquals("http://localhost:8080/site", shownPage(activity).getArguments().getString("URL"));

        // The tabs are set up again: the bar keeps its colour and the tab still answers a touch.
        assertEquals(0xFF123456, color(activity.colorRect));
        touch(activity.backgroundTab1, MotionEvent.ACTION_DOWN);
        assertEquals(0x55000000, color(activity.backgroundTab1));
    }
}
