/*
 * Checks WeChat sharing from two places: the car page's invite-friends menu sends to a chat, and
 * the owner's garage, reached by liking the car, sends to Moments. setUp installs WeChatApp and
 * creates an owner whose car has picture(1). It also creates a second member, me, who opens the
 * car page with that same picture. assertWeChatGotTheCar rebuilds the last request WeChat received
 * and checks its scene, share URL and title.
 */
package com.landeza.paipaicar.login;

import static org.junit.Assert.assertEquals;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.WeChatApp;
import com.landeza.paipaicar.ui.account.OtherGarageActivity;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Sharing a car to WeChat from a car's page and from its owner's garage. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Store store = StandInServer.store();
    /**
     * The owner's car, shared in both tests.
     */
    private Model.Car car;
    /**
     * The viewing member, whose id goes into the share URL.
     */
    private Model.Member me;

    @After
    public void settle() {
        // JUnit runs this after every test, whether the test passed or failed.
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        WeChatApp.install();
        Model.Member owner = store.createMember("13800000001", "阿杰");
        car = Steps.carWithPhoto(owner, "粤B11111", Steps.picture(1));
        me = store.createMember("13900000002", "小白");
    }

    /** What WeChat received: the share page of my view of the car, under the share title. */
    private void assertWeChatGotTheCar(int scene) {
        // Rebuilds the request from what WeChatApp last received, so the fields below are read as
        // the SDK sees them.
        SendMessageToWX.Req req = new SendMessageToWX.Req(WeChatApp.lastRequest());
        // The scene tells a chat from Moments: WXSceneSession in one test and WXSceneTimeline in
        // the other.
        assertEquals(scene, req.scene);
        // The URL names the viewer, me, and the car, not the car's owner.
        assertEquals("http://ar.service.example/h5_ar/share.html?userId=" + me.id + "&carId=" + car.id,
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The title comes from the share settings in the store's seed data.
        assertEquals(store.seed().share.shareTitle, req.message.title);
    }

    @Test
    public void theCarPageSharesTheCarToAWeChatChat() throws Exception {
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));
        page.findViewById(R.id.ll_left_menu_invite_friends).performClick();
        Steps.popup().findViewById(R.id.ll_popup_share_wechat).performClick();
        assertWeChatGotTheCar(SendMessageToWX.Req.WXSceneSession);
    }

    @Test
    public void theOwnersGarageSharesTheCarToMoments() throws Exception {
        ScanInfoActivity page = Steps.openCarPage(me, Steps.picture(1));
        OtherGarageActivity garage = Steps.likeThenOpenGarage(page);
        garage.findViewById(R.id.ll_left_menu_invite_friends).performClick();
        Steps.popup().findViewById(R.id.ll_popup_share_moments).performClick();
        assertWeChatGotTheCar(SendMessageToWX.Req.WXSceneTimeline);
    }
}
