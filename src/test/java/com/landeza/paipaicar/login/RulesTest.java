package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The page the rules screen loads, and that the app ships it. */
    static void assertShowsTheRules(WebViewActivity page) throws Exception {
        WebView web = page.findViewById(R.id.wv_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/rules.html", url);
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<title>用户协议</title>"));
        }
    }

    @Test
    public void loginRulesLinkShowsTheRules() throws Exception {
        LoginActivity login = Screens.openLogin();
        login.findViewById(R.id.tv_rules).performClick();
        assertShowsTheRules(Screens.follow(login, WebViewActivity.class));
    }
}
