/*
 * Checks that both links to the user agreement open WebViewActivity loading rules.html from the
 * app's assets, and that the asset exists with the expected title. One path starts from login. The
 * other starts from a car page opened by a second member and walks through settings and about-us.
 * assertShowsTheRules is shared by both and needs the page already started.
 */
package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.AboutUsActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.ui.account.SetActivity;
import com.landeza.paipaicar.ui.login.LoginActivity;
import com.landeza.paipaicar.ui.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import standin.Model;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /** The page the rules screen loads, and that the app ships it. */
    static void assertShowsTheRules(WebViewActivity page) throws Exception {
        WebView web = page.findViewById(R.id.wv_webview);
        // Reads the URL recorded by the WebView's Robolectric shadow as the last one loaded.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/rules.html", url);
        // Stripping the asset prefix leaves rules.html, the name AssetManager.open expects.
        try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The html is the failure message, so a wrong page shows its own content.
            assertTrue(html, html.contains("<title>用户协议</title>"));
        }
    }

    @Test
    public void aboutUsRulesLinkShowsTheRules() throws Exception {
        // Seeds an owner's car with picture(1), the same picture the car page below is opened
        // with.
        Model.Member owner = StandInServer.store().createMember("13800000001", "阿杰");
        Steps.carWithPhoto(owner, "粤B11111", Steps.picture(1));
        ScanInfoActivity page = Steps.openCarPage(StandInServer.store().createMember("13900000002", null), Steps.picture(1));
        // The car page's left menu leads to settings, then about-us, and then the rules link.
        page.findViewById(R.id.ll_left_menu_set).performClick();
        SetActivity settings = Steps.follow(page, SetActivity.class);
        settings.findViewById(R.id.rl_set_item3_about_us).performClick();
        AboutUsActivity about = Steps.follow(settings, AboutUsActivity.class);
        about.findViewById(R.id.tv_rules).performClick();
        assertShowsTheRules(Steps.follow(about, WebViewActivity.class));
    }

    @Test
    public void loginRulesLinkShowsTheRules() throws Exception {
        LoginActivity login = Screens.openLogin();
        login.findViewById(R.id.tv_rules).performClick();
        assertShowsTheRules(Steps.follow(login, WebViewActivity.class));
    }
}
