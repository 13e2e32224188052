/*
 * On a fresh start with a network connection, a background task fetches a JSON config from the URL
 * in the string resources and builds the tab list from its "general" object. If the response is
 * invalid or lacks the needed values, a bundled asset chosen by package name is used instead. The
 * splash shows while the task runs. Afterwards the tab strip is laid out, the first tab's page is
 * put into the container and the colour bar takes that tab's colour. Touching a tab goes through
 * clickTab, which swaps in a web view fragment for it, and the shared webTabs list is saved to and
 * restored from the instance state bundle.
 */
package be.evrorio.tvl.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import be.evrorio.tvl.R;
import be.evrorio.tvl.fragments.FragmentWebView;
import be.evrorio.tvl.models.WebTab;
import be.evrorio.tvl.utils.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Null on a fresh start; onPostExecute adds the first tab's fragment only while this is null.
     */
    Bundle savedInstanceStateGlobal;
    @BindView(R.id.rlSplash)
    RelativeLayout rlSplash;
    @BindView(R.id.imgLogo)
    ImageView imgLogo;
    @BindView(R.id.imgBubble)
    ImageView imgBubble;
    @BindView(R.id.llContent)
    LinearLayout llContent;
    @BindView(R.id.progressSplash)
    ProgressBar progressSplash;
    @BindView(R.id.rlRetry)
    RelativeLayout rlRetry;
    @BindView(R.id.llTabs)
    LinearLayout llTabs;
    @BindView(R.id.rlTab1)
    RelativeLayout rlTab1;
    @BindView(R.id.rlTab2)
    RelativeLayout rlTab2;
    @BindView(R.id.rlTab3)
    RelativeLayout rlTab3;
    @BindView(R.id.imgLogo1)
    ImageView imgLogo1;
    @BindView(R.id.imgLogo2)
    ImageView imgLogo2;
    @BindView(R.id.imgLogo3)
    ImageView imgLogo3;
    @BindView(R.id.backgroundTab1)
    View backgroundTab1;
    @BindView(R.id.backgroundTab2)
    View backgroundTab2;
    @BindView(R.id.backgroundTab3)
    View backgroundTab3;
    @BindView(R.id.colorRect)
    View colorRect;

    /**
     * Set in onCreate before checkInternetConnection runs, because the connectivity check and
     * asset loading need it.
     */
    Context mContext;
    /**
     * Holds the last response body read by getJsonString, which returns this field rather than a
     * local.
     */
    String jsonData = null;
    /**
     * True from the task's onPreExecute until hideSplash runs.
     */
    public boolean isSplashShowing;
    /**
     * doInBackground assigns this on a worker thread, and onPostExecute, the touch handlers and
     * onSaveInstanceState read it on the main thread after the task has finished.
     */
    List<WebTab> webTabs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.savedInstanceStateGlobal = savedInstanceState;
        mContext = this;
        ButterKnife.bind(this);

        // The fetch starts only on a fresh start with a connection; when offline,
        // checkInternetConnection has already shown the retry panel, and btnRetry starts the task
        // later.
        if (checkInternetConnection() && savedInstanceState == null) new SetupViewsFromJson().execute();
        // After recreation the tabs come from the bundle instead of a new load, so the splash is
        // hidden at once.
        if (savedInstanceState != null) rlSplash.setVisibility(View.GONE);
        // The saved tabs get their slots, touch listeners and bar colour again.
        if (savedInstanceState != null) webTabs = (List<WebTab>) savedInstanceState.getSerializable("webTabs");
        // When nothing was saved this is skipped, and the task lays out the tabs when it finishes.
        if (webTabs != null) {
            setViewsFromJson(webTabs);
            setToolbarColors(webTabs.get(0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into an ArrayList because putSerializable needs a Serializable value and the List
        // interface is not one.
        if (webTabs != null) outState.putSerializable("webTabs", new ArrayList<>(webTabs));
    }


    /**
     * Replaces whatever the container holds. Every call here passes false, so the change is not
     * added to the back stack, and Back does not undo a tab switch.
     */
    public void replaceFragment(Fragment fragment, boolean goBackImediatly) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        if (goBackImediatly) {
            fragmentManager.popBackStack();
            fragmentTransaction.addToBackStack("fragBack");
        }

        // Allows state loss, so a load that finishes after the state was saved still shows its page.
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is offered to the web view first. Default handling runs only when the container
        // holds no FragmentWebView or canWebViewGoBack returns false.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof FragmentWebView) {
            if (!((FragmentWebView) fragment).canWebViewGoBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Toggles the retry panel and the spinner to match connectivity, then returns the connectivity
     * as a boolean for the caller to decide whether to load.
     */
    public boolean checkInternetConnection() {
        if (!Utils.isNetworkConnected(mContext)) {
            rlRetry.setVisibility(View.VISIBLE);
            progressSplash.setVisibility(View.GONE);
            Logger.d("setting progresssplash visibiblty to gone");
        } else {
            rlRetry.setVisibility(View.GONE);
            progressSplash.setVisibility(View.VISIBLE);
            Logger.d("setting progresssplash visibiblty to visible");
        }
        return Utils.isNetworkConnected(mContext);
    }


    /**
     * Always returns exactly one tab, built from the "general" object. A config without all of its
     * values gives way to the asset.
     */
    public List<WebTab> getTabsFromJson() {

        List<WebTab> webTabs = new ArrayList<>();
        WebTab webTab = new WebTab();

        //load String from URL
        // This blocks on network I/O, so it must run off the main thread, as it does from
        // doInBackground.
        String data = getJsonString(getResources().getString(R.string.url));
        Logger.d("response = " + data);


        //Fallback to JSON in assets
        if (!Utils.isJSONValid(data) || !hasGeneralValues(data)) {
            // The asset is chosen by substring: "atv" is checked first, then "tvoost", and
            // anything else gets tvl.json. With the application id "be.evrorio.atv", for example,
            // atv.json is used.
            String packagename = getApplicationContext().getPackageName();
            Logger.d("package name " + packagename);
            if (packagename.contains("atv")) {
                data = Utils.loadJSONFromAsset(mContext, "atv.json");
            } else if (packagename.contains("tvoost")) {
                data = Utils.loadJSONFromAsset(mContext, "tvo.json");
            } else {
                data = Utils.loadJSONFromAsset(mContext, "tvl.json");
            }
        }

        //Parse JSON
        new GsonBuilder()
                .create();
        // On a JSONException the tab is still added, partly filled: fields read before the failing
        // key are set, and later ones stay unset.
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject general = jObj.getJSONObject("general");

            webTab.setColorprimary(general.getString("colorPrimary"));

            webTab.setUrl(general.getString("websiteURL"));
            webTab.setName(general.getString("appname"));

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.d("JSON was not parsed");
        }
        webTabs.add(webTab);

        return webTabs;
    }


    // True when data is an object whose "general" object holds every value a tab is built from.
    private boolean hasGeneralValues(String data) {
        try {
            JSONObject general = new JSONObject(data).getJSONObject("general");
            return general.has("colorPrimary") && general.has("websiteURL") && general.has("appname");
        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * Shows one slot per tab, up to three. More than three tabs are shown exactly as three, so the
     * rest are unreachable from the strip. The first slot always uses the tab1 drawable, while
     * slots 2 and 3 load their logos from getUrllogo through Picasso. The 1-based slot index
     * passed to setTabColors is the same index clickTab maps back into webTabs.
     */
    public void setViewsFromJson(List<WebTab> tabs) {
        for (WebTab tab : tabs) {
            Logger.d(tab.toString());
        }
        switch (tabs.size()) {
            case 0:
                llTabs.setVisibility(View.GONE);
                break;
            case 1:
                llTabs.setVisibility(View.VISIBLE);
                rlTab1.setVisibility(View.VISIBLE);
                rlTab2.setVisibility(View.GONE);
                rlTab3.setVisibility(View.GONE);
                imgLogo1.setImageResource(R.drawable.tab1);
                setTabColors(tabs.get(0), backgroundTab1, 1);
                break;
            case 2:
                llTabs.setVisibility(View.VISIBLE);
                rlTab1.setVisibility(View.VISIBLE);
                rlTab2.setVisibility(View.VISIBLE);
                rlTab3.setVisibility(View.GONE);
                imgLogo1.setImageResource(R.drawable.tab1);
                Picasso.with(mContext).load(tabs.get(1).getUrllogo()).into(imgLogo2);
                setTabColors(tabs.get(0), backgroundTab1, 1);
                setTabColors(tabs.get(1), backgroundTab2, 2);
                break;
            case 3:
                llTabs.setVisibility(View.VISIBLE);
                rlTab1.setVisibility(View.VISIBLE);
                rlTab2.setVisibility(View.VISIBLE);
                rlTab3.setVisibility(View.VISIBLE);
                imgLogo1.setImageResource(R.drawable.tab1);
                Picasso.with(mContext).load(tabs.get(1).getUrllogo()).into(imgLogo2);
                Picasso.with(mContext).load(tabs.get(2).getUrllogo()).into(imgLogo3);
                setTabColors(tabs.get(0), backgroundTab1, 1);
                setTabColors(tabs.get(1), backgroundTab2, 2);
                setTabColors(tabs.get(2), backgroundTab3, 3);
                break;
            default:
                llTabs.setVisibility(View.VISIBLE);
                rlTab1.setVisibility(View.VISIBLE);
                rlTab2.setVisibility(View.VISIBLE);
                rlTab3.setVisibility(View.VISIBLE);
                imgLogo1.setImageResource(R.drawable.tab1);
                Picasso.with(mContext).load(tabs.get(1).getUrllogo()).into(imgLogo2);
                Picasso.with(mContext).load(tabs.get(2).getUrllogo()).into(imgLogo3);
                setTabColors(tabs.get(0), backgroundTab1, 1);
                setTabColors(tabs.get(1), backgroundTab2, 2);
                setTabColors(tabs.get(2), backgroundTab3, 3);
                break;
        }
    }


    //get the JsonString from a URL
    private String getJsonString(String url) {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response != null) try {
            jsonData = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (jsonData != null)
            Logger.d(jsonData);
        else Logger.d("jsonData null");

        return jsonData;
    }


    private void setToolbarColors(WebTab tab) {
        // parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on an unknown colour.
        colorRect.setBackgroundColor(Color.parseColor(tab.getColorprimary()));
    }


    /**
     * Paints the slot's parent layout in the tab colour and turns the overlay view into a press
     * indicator that opens the tab. A tab without a colour gets neither the background nor the
     * listener, so its slot does nothing when touched.
     */
    private void setTabColors(final WebTab tab, final View view, final int index) {

        if (tab.getColorprimary() != null) {

            String primaryColor = tab.getColorprimary();

            //Top background
            ((RelativeLayout) view.getParent()).setBackgroundColor(Color.parseColor(primaryColor));


            //touchSelector background
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {


                        case MotionEvent.ACTION_DOWN: {

                            // "#55000000" is black at alpha 0x55, about one third opacity, drawn
                            // over the tab colour while the finger is down.
                            view.setBackgroundColor(Color.parseColor("#55000000"));
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            view.setBackgroundColor(Color.TRANSPARENT);
                            // The tab opens only on ACTION_UP; ACTION_CANCEL, for example when a
                            // parent takes over the gesture, clears the highlight without opening
                            // anything.
                            clickTab(index);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            view.setBackgroundColor(Color.TRANSPARENT);

                            break;

                    }
                    // Returning true claims the gesture from ACTION_DOWN on, which is what lets
                    // the later ACTION_UP reach this listener.
                    return true;
                }
            });
        } else Logger.d("primarycolor is null");
    }

    /**
     * The index is 1-based, so slot 2, for example, opens webTabs.get(1). The bar colour is set
     * before the fragment is replaced.
     */
    public void clickTab(int index) {
        WebTab tab = webTabs.get(index - 1);

        setToolbarColors(tab);
        replaceFragment(FragmentWebView.newInstance(tab.getUrl(), tab.getName(), tab.getColorprimary()), false);
    }


    /**
     * Invoked through the debounced listener in the view binding. Without a connection the task is
     * not started and the retry panel stays visible.
     */
    @OnClick(R.id.btnRetry)
    public void retry(View view) {
        if (checkInternetConnection()) new SetupViewsFromJson().execute();
    }

    public void showSplash() {
        rlSplash.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
    }

    /**
     * The listener is attached only to slideDown: its start hides the spinner and reveals the
     * content, and its end removes the splash and releases the orientation. isSplashShowing turns
     * false right away, before the animations finish.
     */
    public void hideSplash() {

        final Animation slideDown = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_down);
        final Animation slideUp = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_up);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgLogo.startAnimation(slideDown);
                imgBubble.startAnimation(slideUp);


                slideDown.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rlSplash.setVisibility(View.GONE);
                        // UNSPECIFIED lets the system choose the orientation again.
                        setRequestedOrientation
                                (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        progressSplash.setVisibility(View.GONE);

                        llContent.setVisibility(View.VISIBLE);
                    }

                });
            }});

        isSplashShowing = false;
    }






     /**
      * The String parameters and result are unused. onPreExecute and onPostExecute run on the main
      * thread, while doInBackground does the blocking fetch and the filtering between them.
      */
     class SetupViewsFromJson extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSplash();
            isSplashShowing = true;
        }

        @Override
        protected String doInBackground(String... strings) {

            webTabs = getTabsFromJson();

            for (Iterator<WebTab> iterator = webTabs.iterator(); iterator.hasNext(); ) {
                WebTab webtab = iterator.next();
                // Tabs named "info" or "game" are dropped through iterator.remove. Removing
                // through the list while iterating would throw ConcurrentModificationException.
                if (webtab.getName().equals("info")) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                } else if (webtab.getName().equals("game")) {
                    iterator.remove();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            setViewsFromJson(webTabs);

            WebTab selectedTab = webTabs.get(0);
            String url = selectedTab.getUrl();
            String name = selectedTab.getName();
            String colorPrimary = selectedTab.getColorprimary();

            // After recreation the fragment manager restores the container's fragment itself, so a
            // new one is added only when there was no saved state.
            if (savedInstanceStateGlobal == null) {
                FragmentWebView fragment = FragmentWebView.newInstance(url, name, colorPrimary);
                replaceFragment(fragment, false);
            }
            // The bar colour is applied whether or not a fragment was added.
            setToolbarColors(selectedTab);

        }
    }
}
