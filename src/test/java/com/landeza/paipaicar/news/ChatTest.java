/*
 * Exercises the chat screen between two members who are seeded with one message each way, the
 * friend owning a car. One test checks the header and history, sends text, and sees a blank
 * message refused. The other sends a picture from the album picker and one from the camera,
 * compares the stored bytes with what was written, and opens the preview. shown waits until the
 * server and the list both hold n messages and the last row carries a server message id. last and
 * stored read the newest server message and its file.
 */
package com.landeza.paipaicar.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.been.HistoryMsgListBean;
import com.landeza.paipaicar.ui.news.HXChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.Images;
import standin.Model;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private Model.Member me;
    private Model.Member friend;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServer();
        me = StandInServer.store().createMember("13800000001", "小明");
        friend = StandInServer.store().createMember("13800000002", "阿强");
        // The friend's car supplies the car text in the chat header.
        StandInServer.store().addCar(friend.id, "粤B12345", "101", "2018-01-01");
        // Two history messages: row 0 is mine and row 1 is the friend's.
        News.say(me, friend, "你好");
        News.say(friend, me, "在吗");
    }

    @Test
    public void showsTheHeaderAndHistoryAndSendsText() {
        View root = News.openChat(me).getWindow().getDecorView();
        // The header loads asynchronously, and its car, nickname and rate texts come from the
        // friend's data.
        TestSupport.waitFor("the header", () -> Steps.withText(root, "奥迪A4L") != null);
        assertNotNull(Steps.withText(root, "阿强"));
        assertNotNull(Steps.withText(root, "平均勾搭成功率：0%"));
        ListView list = Steps.find(root, ListView.class);
        TestSupport.waitFor("the history", () -> list.getAdapter().getCount() == 2);
        assertEquals("你好", Steps.text(News.chatRow(root, 0), R.id.tv_adapter_chat_me_ctx));
        assertEquals("在吗", Steps.text(News.chatRow(root, 1), R.id.tv_adapter_chat_other_ctx));

        Steps.find(root, EditText.class).setText("周末去兜风");
        Steps.withText(root, "发送").performClick();
        // Sending adds a third row, and the wait ends only when the server holds it and the row
        // has a server id.
        TestSupport.waitFor("the server's copy", () -> shown(list, 3));
        // Once the server's copy is in, the row's spinner is hidden.
        assertEquals(View.GONE, News.chatRow(root, 2).findViewById(R.id.progress_bar).getVisibility());
        assertEquals("周末去兜风", Steps.text(News.chatRow(root, 2), R.id.tv_adapter_chat_me_ctx));
        assertEquals("周末去兜风", last().msg);

        // blank text is refused by the server: the bubble stops spinning and the reason shows
        Steps.find(root, EditText.class).setText("  ");
        Steps.withText(root, "发送").performClick();
        TestSupport.waitFor("the refusal", () -> "消息不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // The refused message keeps its row, index 3, but that row no longer spins.
        assertEquals(View.GONE, News.chatRow(root, 3).findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void sendsPicturesFromTheAlbumAndTheCameraAndPreviewsThem() throws Exception {
        HXChatActivity chat = News.openChat(me);
        View root = chat.getWindow().getDecorView();
        ListView list = Steps.find(root, ListView.class);
        TestSupport.waitFor("the history", () -> list.getAdapter().getCount() == 2);
        // Writes picture bytes to a cache file that the picker result will name.
        byte[] png = Images.codePng("2046", 1);
        File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Files.write(album.toPath(), png);

        News.menu(root, "相册");
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Album opens the picker activity for a result, and the test answers in its place.
        assertEquals("com.lling.photopicker.PhotoPickerActivity", pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(album.getPath());
        // picker_result holds the chosen paths, here a single one.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        TestSupport.waitFor("the album picture sent", () -> shown(list, 3));
        assertEquals("img", last().type);
        // The stored file behind the message's URL must hold exactly the bytes of the album file.
        assertArrayEquals(png, stored(last().msg));

        News.menu(root, "拍照");
        ShadowActivity.IntentForResult shoot = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
        // The camera is expected to write to the file named by EXTRA_OUTPUT, so the test writes
        // there itself.
        File photo = new File(((Uri) shoot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output directory may not exist yet, and Files.write would fail without it.
        photo.getParentFile().mkdirs();
        byte[] jpg = Images.codePng("1984", 2);
        Files.write(photo.toPath(), jpg);
        // The result carries no data, so the picture can only come from the output file.
        shadowOf(chat).receiveResult(shoot.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor("the camera picture sent", () -> shown(list, 4));
        assertEquals("img", last().type);
        assertArrayEquals(jpg, stored(last().msg));

        // Row 3 is the camera picture, and tapping its image opens the preview dialog with the
        // image pager.
        News.chatRow(root, 3).findViewById(R.id.iv_adapter_chat_me_img).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNotNull(preview.findViewById(R.id.vp_image_list));
    }

    /** The server holds n messages and the list shows n, the last one the server's copy. */
    private boolean shown(ListView list, int n) {
        // A null msgId on the last row fails the check, so a wait on it ends only once that row is
        // the server's copy.
        return StandInServer.store().chatBetween(me.id, friend.id).size() == n && list.getAdapter().getCount() == n
                && ((HistoryMsgListBean) list.getAdapter().getItem(n - 1)).getMsgId() != null;
    }

    private Model.ChatMsg last() {
        List<Model.ChatMsg> all = StandInServer.store().chatBetween(me.id, friend.id);
        // Takes the final entry of chatBetween, which these tests treat as the newest message.
        return all.get(all.size() - 1);
    }

    private static byte[] stored(String url) {
        // Message URLs start with Store.IMAGE_BASE, and the rest is the key the store files the
        // bytes under.
        return StandInServer.store().file(url.substring(Store.IMAGE_BASE.length()));
    }
}
