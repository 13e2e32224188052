/*
 * Shows one website in a WebView inside a fragment, with a progress bar while pages load and a
 * retry panel plus dialog when there is no network. onCreateView binds the views, stores the "URL"
 * argument through init, runs the connectivity check (which loads the site when online), then
 * configures the WebView. The inner client keeps every link inside the WebView, shows and hides
 * the progress bar, reloads the first titled page once and hides the activity's splash.
 * savedInstanceStateGlobal decides whether the URL is loaded fresh or the WebView's saved history
 * is restored instead.
 */
package be.evrorio.tvl.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import be.evrorio.tvl.R;
import be.evrorio.tvl.activities.MainActivity;
import be.evrorio.tvl.utils.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.orhanobut.logger.Logger;

public class FragmentWebView extends Fragment {
    public static final String TAG = "WebViewFragment";

    Context mContext;
    /**
     * Non-null only when the fragment is recreated; both loadSite call sites then skip loading, so
     * the history restored in onViewStateRestored is not replaced by curURL.
     */
    Bundle savedInstanceStateGlobal;
    MainActivity parentActivity;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.webview)
    WebView webView;
    @BindView(R.id.rlRetry)
    RelativeLayout rlRetry;

    /**
     * Set only by init; stays null when the "URL" argument is missing, and loadSite then loads
     * nothing.
     */
    private String curURL;
    /**
     * Counts finished pages that had a non-empty title; only while it is 0 does onPageFinished
     * trigger the extra reload.
     */
    int loadedtimes = 0;

    /**
     * Wired by the ButterKnife binding class; when online the check hides the retry panel and, on
     * a fresh start, loads the site.
     */
    @OnClick(R.id.btnRetry)
    public void retry(View v){
        checkInternetConnection();
    }

    public FragmentWebView() {
        // Required empty public constructor
    }

    public void init (String website) {
        curURL = website;
    }

    /**
     * The values go into the arguments Bundle, which is kept across recreation; onCreateView reads
     * "URL" and "PRIMARY" from it.
     */
    public static FragmentWebView newInstance(String website, String name, String colorPrimary) {
        FragmentWebView fragment = new FragmentWebView();
        Bundle args = new Bundle();
        args.putString("URL", website);
        args.putString("TITLE", name);
        args.putString("PRIMARY", colorPrimary);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        try{
            // The application context is kept for later isNetworkConnected calls from the client
            // callbacks; if getActivity fails, the trace is printed and mContext stays null.
            mContext = getActivity().getApplicationContext();
        }catch (Exception e){
            e.printStackTrace();
        }

        this.savedInstanceStateGlobal =savedInstanceState;
        // Must run before any use of progressBar, webView or rlRetry, which are null until bound.
        ButterKnife.bind(this, view);

        String website = getArguments().getString("URL", null);
        // Without a URL, a dialog is shown and curURL stays null, so no page is ever loaded.
        if(website != null)
            init(website);
        else {
            new MaterialDialog.Builder(getActivity())
                    .title("Ongeldige website")
                    .content("Het is momenteel onmogelijk om deze website te openen, probeer later opnieuw")
                    .positiveText("OK")
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if(dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    })
                    .show();
        }

        getArguments().getString("PRIMARY", null);

        // The fragment must be attached to a MainActivity, or this cast throws ClassCastException.
        parentActivity = (MainActivity) getActivity();

        checkInternetConnection();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebViewClient());
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The bar is hidden from 85 percent on instead of waiting for 100; onPageFinished
                // hides it as well.
                if(progress >= 85) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // check if webview can go back
        webView.canGoBack();

        Logger.d("userAgent "+webView.getSettings().getUserAgentString());

        // On a fresh start the site is loaded here too; after recreation onViewStateRestored
        // restores the saved history instead.
        if(savedInstanceStateGlobal == null) {
            loadSite(curURL);
        }
        return view;
    }

    private void loadSite(String website) {
        if(curURL != null) {
            webView.loadUrl(website);
        }
    }

    //check if the webview can go back
    public boolean canWebViewGoBack() {
        // Steps back one page and returns true when there is history, so the caller can treat the
        // back press as handled; returns false otherwise.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else return false;
    }

    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Online, checkInternetConnection would load curURL again before the link.
            if (!Utils.isNetworkConnected(mContext)) checkInternetConnection();
            // Every link is loaded inside this WebView, and returning true keeps it from opening
            // elsewhere; when offline the dialog and retry panel appear first, and the load is
            // still attempted.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.d("onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
            // Shown at the start of every page, including redirects and the one-time reload.
            progressBar.setVisibility(View.VISIBLE);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Pages without a title are not counted and do not hide the splash.
            if(Utils.isStringNotNullOrEmpty(view.getTitle())) {
                Logger.d("page fully loaded " + url);
                Logger.d("webview get url "+ webView.getUrl());
                // First titled finish: loadedtimes is 0, so the page reloads and the counter
                // becomes 1; when the reload finishes, it becomes 2 without another reload.
                if(loadedtimes == 0){
                    webView.reload();
                }
                if(parentActivity.isSplashShowing)
                    parentActivity.hideSplash();
                loadedtimes++;
            }

            // Runs whether or not the page had a title.
            if(progressBar.isShown())
                progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward list in the Bundle that onViewStateRestored reads.
        webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) webView.restoreState(savedInstanceState);
        progressBar.setVisibility(View.GONE);
    }

    public void checkInternetConnection(){
        if(!Utils.isNetworkConnected(mContext)){
            new MaterialDialog.Builder(getActivity())
                    .title("Geen connectie")
                    .content("Maak verbinding met internet en probeer opnieuw")
                    .positiveText("OK")
                    .theme(Theme.LIGHT)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            if(dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    })
                    .show();
            // The panel stays visible until a later check, such as the retry button, finds a
            // network.
            rlRetry.setVisibility(View.VISIBLE);
        }else{
            rlRetry.setVisibility(View.GONE);
            if(savedInstanceStateGlobal == null) {
                loadSite(curURL);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses and resumes the WebView together with the fragment's lifecycle.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
}
