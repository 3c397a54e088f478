package com.landeza.paipaicar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The test's stand-in for the WeChat app (the SDK's host): an installed com.tencent.mm with the
 * signature the SDK checks, that reads the requests the SDK starts it with and answers through
 * the SDK's own message channel, as WeChat does.
 */
public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install() throws Exception {
        // the signature WeChat's package carries, as the SDK holds it to check against
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) sig.get(null))};
        // With this package installed the SDK finds WeChat present. answerAuth needs it too, for
        // createPackageContext.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The request the SDK last started WeChat with (its extras hold the request's bundle). */
    public static Bundle lastRequest() {
        // This consumes the started intent, so each request can be read once.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was sent to WeChat", sent);
        assertEquals(PACKAGE, sent.getComponent().getPackageName());
        return sent.getExtras();
    }

    /** The user agrees to the auth request (for the user's info) the app last sent: the app's answer intent. */
    public static Intent agree(String code) throws Exception {
        Bundle request = lastRequest();
        assertEquals("snsapi_userinfo", new SendAuth.Req(request).scope);
        return answerAuth(request, code);
    }

    /**
     * WeChat's answer to the auth request: the one-time code when the user agrees, or (code
     * null) the user cancelled.
     */
    public static Intent answerAuth(Bundle request, String code) throws Exception {
        SendAuth.Req req = new SendAuth.Req(request);
        SendAuth.Resp resp = new SendAuth.Resp();
        // A null code stands for the user cancelling.
        resp.errCode = code != null ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.code = code;
        // state and transaction come from the request, so the app can match the answer to what it
        // sent.
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Application app = RuntimeEnvironment.getApplication();
        // Sent from a context of the WeChat package, so the message comes from com.tencent.mm.
        Context wechat = app.createPackageContext(PACKAGE, 0);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = b;
        MMessageActV2.send(wechat, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull("WeChat's answer was not sent", answer);
        // The token extra is set by hand on the answer before the test hands it to the app.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return answer;
    }
}
