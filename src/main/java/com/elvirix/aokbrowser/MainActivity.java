/*
 * A one-screen browser: the address typed in the text box is loaded into a WebView, and links
 * opened inside the WebView write their address back into the box. The last visited address is
 * kept in a static buffer. A static text flag is set to "true" when the user leaves through
 * onUserLeaveHint and set to "false" by most key presses. onResume reloads the remembered address
 * only while that flag reads "true". Both buffers are static, so they outlive this activity
 * instance.
 */
package com.elvirix.aokbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ScrollView;

public class MainActivity extends Activity {
    private WebView browser;
    private EditText textBoxURL;
    /**
     * Holds only the most recent address from doUpdateVisitedHistory, because it is emptied before
     * each append.
     */
    static StringBuffer buffer = new StringBuffer();
    /**
     * Kept as text; getPower treats only the exact content "true" as on, so an empty buffer reads
     * as off.
     */
    static StringBuffer power = new StringBuffer();

    ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        browser = (WebView) findViewById(R.id.webView1);

        textBoxURL = (EditText) findViewById(R.id.siteUrl);

        scroll = (ScrollView) findViewById(R.id.scrollView1);

        // A fresh start finds the box empty, so it is seeded with a scheme prefix and nothing
        // loads; any text already in the box is loaded instead.
        if ("".equals(String.valueOf(textBoxURL.getText())))
            textBoxURL.setText("https://");
        else
            WebViewLoading(String.valueOf(textBoxURL.getText()));


        // Only the down event of Enter loads and is consumed; every other key and Enter's up event
        // return false and go on to normal handling.
        textBoxURL.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    WebViewLoading(String.valueOf(textBoxURL.getText()));

                    return true;
                } else
                    return false;

            }
        });
    }

    // Не обязательный метод dispatchKeyEvent
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Each call turns on JavaScript again and installs new clients before loading, so the clients
     * from the latest call handle all later navigation.
     */
    private void WebViewLoading(String goSite){
        //включаем поддержку JavaScript
        browser.getSettings().setJavaScriptEnabled(true);

        browser.setWebChromeClient(new WebChromeClient());

        // Loads each clicked link in this same WebView and returns true, so the link is not handed
        // to another app.
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //при распарсивание ссылки меняет строку в текстбоксе
                textBoxURL.setText(url);
                view.loadUrl(url);

                Log.d("Browsher 1", "URL:" + browser.getUrl());

                // Фокус на ScrollView, а не на WebView
                scroll.requestFocus();

                return true;
            }

            // Also called on back navigation, which keeps the box and the remembered address in
            // step with the page shown.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                Log.d("Browsher 2", "URL:" + browser.getUrl());
                textBoxURL.setText(url);
                // Запоминаем последний адрес для повторной загрузки в onResume

                try{
                    // Clearing before the append stops successive URLs from being joined into one
                    // string.
                    if (buffer.length() > 0)
                        buffer.delete(0, buffer.length());
                    buffer.append(url);

                }catch(Exception ex){

                }
            }
        });
        browser.loadUrl(goSite);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        boolean result;

        // Back steps through WebView history first and returns false without touching the flag.
        if(keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
            browser.goBack();
            // Without history to go back to, super.onKeyDown below does the default back handling.
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            WebViewLoading(String.valueOf(textBoxURL.getText()));
            // Enter loads the typed address, then falls through to the default handling at the
            // end.
            setPower("false");
        } else if(keyCode == KeyEvent.KEYCODE_HOME){
            setPower("false");
            moveTaskToBack(true);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The flag was set to "false" just above, so this direct onResume call reloads
            // nothing.
            onResume();
            return false;
        } else if((keyCode == KeyEvent.KEYCODE_POWER) || (keyCode == KeyEvent.KEYCODE_AVR_POWER) ||
                    (keyCode == KeyEvent.KEYCODE_STB_POWER) || (keyCode == KeyEvent.KEYCODE_TV_POWER)) {
                setPower("false");
                // Tracking the power key event lets the framework report a later long press, and
                // returning true consumes it.
                event.startTracking();
                return true;
        }else{
            setPower("false");
        }
        result = super.onKeyDown(keyCode, event);

        return result;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only if onUserLeaveHint set the flag and no key press has reset it since; with
        // an empty buffer nothing loads.
        if(getPower() && buffer.length() > 0)
            WebViewLoading(buffer.toString());

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces the content instead of appending, so the flag never holds two values joined.
     */
    private void setPower(String pwr){
        clearPower();
        power.append(pwr);
    }

    private boolean getPower(){
        return "true".equals(power.toString());
    }

    private void clearPower(){
        power.delete(0, power.length());
    }


    @Override
    protected void onUserLeaveHint() {
        Log.d("onUserLeaveHint", "Home button pressed");
        // Arms the flag so the next onResume reloads the remembered address.
        setPower("true");
        moveTaskToBack(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onUserLeaveHint();
    }
}
