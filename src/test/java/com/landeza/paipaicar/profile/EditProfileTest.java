/*
 * Covers editing my own profile, reached from home through the profile page. The profile's
 * ActivityController is kept so each test can stop the page while editing and resume it later to
 * see what it reloads. Before each test the camera folder is created, and a provider under the
 * MediaStore authority answers its call method with the file Uri of the path it is given. One test
 * fills every field with pickers, sets the avatar from the gallery and the background from the
 * camera, saves, and checks the request, the stored image widths and the reloaded profile. The
 * others cover a large avatar with an unreadable background, and the empty nickname and back
 * prompt.
 */
package com.landeza.paipaicar.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.landeza.paipaicar.App;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.Steps;
import com.landeza.paipaicar.TestSupport;
import com.landeza.paipaicar.ui.account.EditPersonalInfoActivity;
import com.landeza.paipaicar.ui.account.PersonalCenterActivity;
import com.landeza.paipaicar.util.FileUploader;
import com.lling.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import standin.Model;
import standin.StandInServer;
import standin.Store;

/** Job 2: editing one's own profile from the profile page's edit button. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /** The device's media provider: a scanned file keeps its file Uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        /**
         * Returns a Bundle with EXTRA_STREAM set to a file Uri for path. The method name and
         * extras are ignored.
         */
        @Override
        public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * The other operations are no-ops that return null, 0 or true.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    private Store s;
    private Model.Member me;
    /**
     * Kept between openEdit and the tests, which restart it to check what the profile page shows
     * after editing.
     */
    private ActivityController<PersonalCenterActivity> page;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        s = StandInServer.store();
        me = s.createMember("13800000001", "某人");
        // Set straight on the member object. The edit screen must show it, and the save must send
        // it unchanged.
        me.signature = "开心就好";
        // a phone's camera folder, where the screen keeps its images
        new File(FileUploader.cameraDir).mkdirs();
        // Registered under MediaStore.AUTHORITY so the screen's MediaStore calls reach
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** Home's user icon, the profile page, then its edit button. */
    private EditPersonalInfoActivity openEdit() {
        Activity main = TestSupport.launchAs(me).get();
        main.findViewById(R.id.main_iv_user_icon).performClick();
        page = Steps.open(main, PersonalCenterActivity.class);
        PersonalCenterActivity p = page.get();
        // Waits for the profile to load before tapping edit.
        TestSupport.waitFor("the profile", () -> Steps.text(p, R.id.tv_personal_center_nickname).equals(me.userName));
        p.findViewById(R.id.iv_personal_center_edit_btn).performClick();
        // Pauses and stops the profile page as if the edit screen covered it.
        page.pause().stop();
        return Steps.follow(p, EditPersonalInfoActivity.class);
    }

    /** Taps the row until its picker shows (a list not loaded yet is fetched again), picks item i. */
    private static void pick(Activity a, int row, int i) {
        // The dialog shown before the tap, used to tell when a new picker has opened.
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("the picker", () -> {
            // Taps only while no new dialog is up, so every poll retries a tap whose list had not
            // loaded yet.
            if (ShadowDialog.getLatestDialog() == before) {
                a.findViewById(row).performClick();
            }
            return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
        });
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A negative i keeps the picker's current value. Birthday then saves as today, and the
        // address saves as 广东省 and 深圳市.
        if (i >= 0) {
            Steps.find(root, NumberPicker.class).setValue(i);
        }
        Steps.withText(root, "确定").performClick();
    }

    /** A JPEG of this size. */
    private static void jpeg(File f, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Compresses to JPEG at quality 90. Only the pixel size matters to these tests.
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * A view by id from the latest popup, such as a row of the image source sheet.
     */
    private static View sheetItem(int id) {
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return sheet.getContentView().findViewById(id);
    }

    @Test
    public void editSavesEveryFieldAndImagesAndTheProfileShowsThem() throws Exception {
        EditPersonalInfoActivity e = openEdit();
        assertEquals("开心就好", Steps.text(e, R.id.et_edit_personal_info_personal_sign));

        Steps.type(e, R.id.et_edit_personal_info_nickname, "新名字");
        Steps.type(e, R.id.et_edit_personal_info_where_always, "海岸城");
        // Item indexes map to saved values: sex 1 is 女, profession 2 is 教育, and income 4 is
        // 50000以上.
        pick(e, R.id.rl_edit_personal_info_sex, 1);
        pick(e, R.id.rl_edit_personal_info_birthday, -1);
        pick(e, R.id.rl_edit_personal_info_resident_address, -1);
        pick(e, R.id.rl_edit_personal_info_profession, 2);
        pick(e, R.id.rl_edit_personal_info_income, 4);
        // The same yyyy-MM-dd format the birthday parameter is compared with.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // avatar from the gallery (the PhotoPicker screen answers with the chosen file)
        e.findViewById(R.id.rl_edit_personal_info_icon).performClick();
        // In this sheet the tv_popup_comment_report item opens the PhotoPicker gallery.
        sheetItem(R.id.tv_popup_comment_report).performClick();
        Intent gallery = shadowOf(e).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), gallery.getComponent().getClassName());
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg");
        jpeg(chosen, 64, 48);
        // PhotoPicker answers with "picker_result", a list holding the one chosen path.
        shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "picker_result", new ArrayList<String>(Collections.singletonList(chosen.getPath()))));
        // The screen copies the chosen avatar to icon.jpg in the camera folder. The wait lasts
        // until that file decodes.
        File icon = new File(FileUploader.cameraDir, "icon.jpg");
        TestSupport.waitFor("the avatar file", () -> BitmapFactory.decodeFile(icon.getPath()) != null);

        // background from the camera, which writes where the screen asked
        e.findViewById(R.id.rl_edit_personal_info_bg_img).performClick();
        // tv_popup_comment_gouda is the camera entry, which starts ACTION_IMAGE_CAPTURE.
        sheetItem(R.id.tv_popup_comment_gouda).performClick();
        Intent camera = shadowOf(e).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 40 by 30 JPEG at the EXTRA_OUTPUT Uri, as a camera would, then returns OK with
        // no data.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40, 30);
        shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);

        e.findViewById(R.id.tv_title_right).performClick();
        TestSupport.waitFor("the save", e::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        Model.Request save = s.lastRequest("app/snsMember/updateInfo");
        assertEquals("女", save.params.get("sex"));
        assertEquals(today, save.params.get("birthday"));
        assertEquals("广东省", save.params.get("province"));
        assertEquals("深圳市", save.params.get("city"));
        assertEquals("开心就好", save.params.get("signature"));
        // Widths 64 and 40 show the logo came from the gallery file and the background from the
        // camera file.
        assertEquals(64, width(me.logo));
        assertEquals(40, width(me.backgroundImg));

        // Resumes the stopped profile page so it reloads the saved data.
        page.restart().start().resume();
        PersonalCenterActivity p = page.get();
        TestSupport.waitFor("the new profile", () -> Steps.text(p, R.id.tv_personal_center_nickname).equals("新名字"));
        assertEquals("深圳市", Steps.text(p, R.id.tv_personal_center_account_add));
        assertEquals("行业：教育", Steps.text(p, R.id.tv_personal_center_profession));
        assertEquals("收入：50000以上", Steps.text(p, R.id.tv_personal_center_income));
        assertEquals("常出没地：海岸城", Steps.text(p, R.id.tv_personal_center_goto));
        // The app's cached user gets the same logo URL as the store.
        assertEquals(me.logo, App.userData.getUser().getLogo());
    }

    /** The gallery (相册选取) of the avatar or background row answers with this file. */
    private static void galleryPick(EditPersonalInfoActivity e, int row, File chosen) {
        // Taps the row, picks the gallery entry, and answers the started picker with the single
        // path.
        e.findViewById(row).performClick();
        sheetItem(R.id.tv_popup_comment_report).performClick();
        shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "picker_result", new ArrayList<String>(Collections.singletonList(chosen.getPath()))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveAtOnceSendsTheNewAvatarAndSkipsAnUnreadableBackground() throws Exception {
        EditPersonalInfoActivity e = openEdit();
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        jpeg(big, 1600, 1200);
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        // Plain text bytes that cannot decode as an image.
        Files.write(broken.toPath(), "not a picture".getBytes("UTF-8"));
        galleryPick(e, R.id.rl_edit_personal_info_icon, big);
        galleryPick(e, R.id.rl_edit_personal_info_bg_img, broken);
        e.findViewById(R.id.tv_title_right).performClick();
        TestSupport.waitFor("the save", e::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // The avatar only needs a positive width, because the stored image need not keep 1600
        // pixels.
        assertTrue(width(me.logo) > 0);
        // The unreadable background is left out of the request, and the save still succeeds.
        assertFalse(s.lastRequest("app/snsMember/updateInfo").params.containsKey("backgroundImg"));
    }

    /** The width of the image the image host serves at this URL. */
    private int width(String url) {
        // Strips Store.IMAGE_BASE to get the stored file's key. The URL must start with that
        // prefix.
        byte[] data = s.file(url.substring(Store.IMAGE_BASE.length()));
        return BitmapFactory.decodeByteArray(data, 0, data.length).getWidth();
    }

    @Test
    public void emptyNicknameIsRefusedAndBackAsksOnlyAfterChanges() {
        EditPersonalInfoActivity e = openEdit();
        // With nothing changed, back finishes at once without asking.
        e.onBackPressed();
        assertTrue("back without changes leaves", e.isFinishing());

        // Resumes the profile page and opens a second edit screen.
        page.restart().start().resume();
        page.get().findViewById(R.id.iv_personal_center_edit_btn).performClick();
        EditPersonalInfoActivity e2 = Steps.follow(page.get(), EditPersonalInfoActivity.class);
        // An empty nickname blocks the save and shows a toast.
        Steps.type(e2, R.id.et_edit_personal_info_nickname, "");
        e2.findViewById(R.id.tv_title_right).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // After a change, back keeps the screen open and shows the save prompt.
        e2.findViewById(R.id.rl_title_back).performClick();
        assertFalse(e2.isFinishing());
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("是否保存刚刚编辑的内容？", Steps.text(prompt.getContentView(), R.id.tv_popup_prompt_1_ctx));
        // The prompt's right button leaves without sending updateInfo, so the nickname stays as
        // before.
        prompt.getContentView().findViewById(R.id.tv_popup_prompt_right).performClick();
        assertTrue(e2.isFinishing());
        assertTrue(s.requests("app/snsMember/updateInfo").isEmpty());
        assertEquals("某人", me.userName);
    }
}
