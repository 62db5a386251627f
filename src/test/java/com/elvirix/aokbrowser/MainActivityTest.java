/*
 * Robolectric tests that build MainActivity, drive it through typed input, WebViewClient
 * callbacks, key events and lifecycle steps, and read results from the URL field, the static
 * buffer and the shadow WebView. The setup clears both static builders before every test and then
 * creates and resumes a fresh activity.
 */
package com.elvirix.aokbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so tests can replay lifecycle steps such as userLeaving, pause and resume after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private EditText field;
    private WebView web;
    /**
     * The shadow records the last loaded URL, back-stack entries and goBack calls, which the real
     * WebView does not expose.
     */
    private ShadowWebView shadowWeb;

    @Before
    public void startActivity() {
        // The static state carries over from one test to the next.
        MainActivity.buffer.setLength(0);
        MainActivity.power.setLength(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        field = activity.findViewById(R.id.siteUrl);
        web = activity.findViewById(R.id.webView1);
        shadowWeb = shadowOf(web);
    }

    /**
     * The assertTrue means the field's key handling must consume Enter, so an ignored key fails
     * here instead of at the later load check.
     */
    private void enter(String url) {
        field.setText(url);
        assertTrue(field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void startsWithSchemeInPortraitAndMenu() {
        assertEquals("https://", field.getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The PopupMenu is only a source of an empty Menu, and true means the options menu is
        // allowed to show.
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, field).getMenu()));
    }

    @Test
    public void enterInFieldLoadsTypedUrlWithJavaScript() {
        enter("https://example.com/");
        assertEquals("https://example.com/", shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void linkIsFollowedInSameViewAndRemembered() {
        enter("https://example.com/");
        WebViewClient client = shadowWeb.getWebViewClient();

        // True means the activity loads the link itself in the same view instead of handing it to
        // the system.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertEquals("https://example.com/a", field.getText().toString());
        assertEquals("https://example.com/a", shadowWeb.getLastLoadedUrl());

        client.doUpdateVisitedHistory(web, "https://example.com/a", false);
        client.doUpdateVisitedHistory(web, "https://example.com/b", false);
        assertEquals("https://example.com/b", field.getText().toString());
        // After two updates the buffer holds only "b", so each update replaces the remembered URL
        // rather than appending to it.
        assertEquals("https://example.com/b", MainActivity.buffer.toString());
    }

    @Test
    public void backGoesBackInWebView() {
        shadowWeb.pushEntryToHistory("https://example.com/a");
        shadowWeb.pushEntryToHistory("https://example.com/b");
        // With two entries pushed, Back is expected to call goBack once while onKeyDown still
        // returns false.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowWeb.getGoBackInvocations());

        // With no history left, Back leaves the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        // The count stays at 1, so the second Back finished the activity instead of calling goBack
        // again.
        assertEquals(1, shadowWeb.getGoBackInvocations());
    }

    @Test
    public void leavingArmsReloadOfLastUrlAndKeyPressDisarmsIt() {
        MainActivity.buffer.append("https://example.com/last");
        controller.userLeaving();
        // Leaving the activity is expected to switch it to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controller.pause().resume();
        assertEquals("https://example.com/last", shadowWeb.getLastLoadedUrl());

        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        MainActivity.buffer.setLength(0);
        MainActivity.buffer.append("https://example.com/other");
        // After a key press the buffer is changed, yet resuming still shows the old URL, so the
        // press disarmed the reload.
        controller.pause().resume();
        assertEquals("https://example.com/last", shadowWeb.getLastLoadedUrl());
    }
}
