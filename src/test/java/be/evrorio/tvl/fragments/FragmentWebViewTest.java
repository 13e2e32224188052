/*
 * Exercises FragmentWebView inside a running MainActivity. The tests cover its WebView clients,
 * the progress-bar threshold, the reload and splash hiding on the first finish, and the dialogs
 * shown when offline or when given no address. open swaps a page in through replaceFragment and
 * idles the main looper, so the fragment's views and fields exist before a test reads them.
 * confirmDialog relies on the dialog being the most recent one shown, and it taps its positive
 * button.
 */
package be.evrorio.tvl.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import be.evrorio.tvl.R;
import be.evrorio.tvl.activities.MainActivity;
import be.evrorio.tvl.activities.MainActivityTest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FragmentWebViewTest {
    static final String URL = "http://localhost:8080/site";

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static FragmentWebView open(MainActivity activity, FragmentWebView page) {
        activity.replaceFragment(page, false);
        // Idling runs the pending fragment transaction; without it page.webView and the other
        // views would not be created yet.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Checks the latest dialog's title, taps its OK and checks that it closed. */
    private static void confirmDialog(String title) {
        // The cast holds only because the fragment shows its dialogs as MaterialDialog instances.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageLoadsInItsOwnClientAndTheFirstTitledFinishReloadsAndHidesTheSplash() throws Exception {
        MainActivity activity = MainActivityTest.startWithConfig(server);
        FragmentWebView page = MainActivityTest.shownPage(activity);
        ShadowWebView web = shadowOf(page.webView);
        WebViewClient client = web.getWebViewClient();
        WebChromeClient chrome = web.getWebChromeClient();
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertTrue(client instanceof FragmentWebView.myWebViewClient);
        assertEquals(URL, web.getLastLoadedUrl());

        // Returning true means the client handles the link itself, loading it into the same
        // WebView rather than handing it elsewhere.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, URL + "/link"));
        assertEquals(URL + "/link", web.getLastLoadedUrl());

        client.onPageStarted(page.webView, URL, null);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // The bar stays visible at 84 and hides from 85, which pins the threshold between these
        // two values.
        chrome.onProgressChanged(page.webView, 84);
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        chrome.onProgressChanged(page.webView, 85);
        assertEquals(View.GONE, page.progressBar.getVisibility());

        // Locked as the manifest starts it on a device; Robolectric does not apply that itself.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the first finish with a page loaded triggers a reload, counted once here.
        client.onPageFinished(page.webView, URL);
        assertEquals(1, web.getReloadInvocations());
        // Two seconds of virtual time lets the delayed work that hides the splash and unlocks
        // orientation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isSplashShowing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llContent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlSplash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressSplash).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // The reload's finish hides the progress bar and reloads no more.
        client.onPageStarted(page.webView, URL, null);
        // This second finish must leave the reload count at 1, so the reload happens once per
        // page, not on every finish.
        client.onPageFinished(page.webView, URL);
        assertEquals(View.GONE, page.progressBar.getVisibility());
        assertEquals(1, web.getReloadInvocations());

        // A followed link loads alone: the start address does not load again before it.
        List<String> loads = new ArrayList<>();
        // The fragment's webView field is replaced by a subclass that records loadUrl calls. This
        // shows exactly which addresses the client loads for a followed link.
        page.webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loads.add(url);
            }
        };
        assertTrue(client.shouldOverrideUrlLoading(page.webView, URL + "/next"));
        assertEquals(Collections.singletonList(URL + "/next"), loads);
    }

    @Test
    public void offlinePageShowsNoConnectionAndRetryLoadsOnceOnline() throws Exception {
        // Going offline before the activity is built affects both MainActivity's start and the
        // page opened next.
        NetworkInfo network = MainActivityTest.goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentWebView page = open(activity, FragmentWebView.newInstance(URL, "tvl", "#123456"));
        confirmDialog("Geen connectie");
        assertEquals(View.VISIBLE, page.rlRetry.getVisibility());

        MainActivityTest.goOnline(network);
        // Loading a blank page first means a final last-loaded URL equal to URL can only come from
        // the retry.
        page.webView.loadUrl("about:blank");
        page.getView().findViewById(R.id.btnRetry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.rlRetry.getVisibility());
        assertEquals(URL, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void pageWithoutAddressShowsInvalidWebsiteAndLoadsNothing() throws Exception {
        MainActivity activity = MainActivityTest.startWithConfig(server);
        // A null address is passed so the fragment has nothing to load.
        FragmentWebView page = open(activity, FragmentWebView.newInstance(null, "tvl", "#123456"));
        // onViewStateRestored has hidden it already: show it, as a page start would, to see OK hide it.
        page.progressBar.setVisibility(View.VISIBLE);
        confirmDialog("Ongeldige website");
        assertEquals(View.GONE, page.progressBar.getVisibility());
        // No URL was ever loaded, so the missing address stopped the fragment before any loadUrl
        // call.
        assertNull(shadowOf(page.webView).getLastLoadedUrl());
    }
}
