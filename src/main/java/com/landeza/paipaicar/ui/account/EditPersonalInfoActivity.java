/*
 * Lets the user edit their member profile. The form is filled from a PersonalInfo passed in the
 * intent, or else fetched from the server. Profession and income option lists are fetched as
 * config, and the rows open pickers, text fields or a camera/gallery chooser. Chosen avatar and
 * background images end up as fixed files in FileUploader.cameraDir. Saving runs as a chain
 * through uiHandler: the background is uploaded first, then the avatar, each success re-entering
 * submit, and last the text fields are posted with the uploaded paths in the shared requestParams.
 * The contentChanged flag makes back ask before discarding edits.
 */
package com.landeza.paipaicar.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.addapp.pickers.entity.City;
import cn.addapp.pickers.entity.County;
import cn.addapp.pickers.entity.Province;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.DatePicker;
import cn.addapp.pickers.picker.SinglePicker;

import com.lling.photopicker.PhotoPickerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.App;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.ToggleCallback;
import com.landeza.paipaicar.callback.TwoActionCallback;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.been.InCome;
import com.landeza.paipaicar.been.PersonalInfo;
import com.landeza.paipaicar.popup.CameraPhotoPopup;
import com.landeza.paipaicar.popup.PromptPopupFactory;
import com.landeza.paipaicar.util.CityPickerTask;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class EditPersonalInfoActivity extends BaseActivity {
    private TextView birthdayView;
    private TextView residentAddressView;
    private TextView professionView;
    private TextView jobView;
    private TextView incomeView;
    /**
     * Province of the last address picked on this screen; it stays null until the address picker
     * returns and is sent as the province field on save.
     */
    private String provinceName;
    /**
     * Output Uri handed to the camera; it points at icon.jpg or bg.jpg in FileUploader.cameraDir,
     * depending on which row started the capture.
     */
    private Uri tempPhotoUri;
    /**
     * Server-side path from a successful background upload (inner message 51), also put into
     * requestParams as backgroundImg.
     */
    private String backgroundImgPath;
    /**
     * Server-side path from a successful avatar upload, also put into requestParams as headLogo.
     */
    private String headLogoPath;
    /**
     * Profile being edited, set from the intent extra in onCreate or by loadPersonalInfo;
     * fillViews reads its getMemberInfo().
     */
    private PersonalInfo personalInfo;
    /**
     * Gson-parsed config responses whose result lists feed the income and profession pickers; each
     * is null until its load succeeds.
     */
    private InCome incomeOptions;
    private InCome professionOptions;
    TextView titleView, rightTitleView;
    View titleBottomLine;
    /**
     * Save-before-leaving prompt, kept in a field so its own callbacks can dismiss it.
     */
    PopupWindow promptPopup;
    private RelativeLayout iconLayout, bgImgLayout, nicknameLayout, sexLayout, birthdayLayout,
            residentAddressLayout, professionLayout, jobLayout, incomeLayout, whereAlwaysLayout;
    private ImageView iconView, bgImgView;
    private EditText nicknameEdit, whereAlwaysEdit, personalSignEdit;
    private TextView sexView;
    /**
     * Dirty flag, set by the text watcher and by tapping most rows, cleared by fillViews and by
     * choosing not to save on back. Only onBackPressed reads it.
     */
    private boolean contentChanged = false;
    /**
     * Any edit to the nickname, signature or haunt fields marks the form dirty, so that back asks
     * before leaving. setText in fillViews also fires this watcher, so fillViews clears the flag.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Runs on every edit in any of the three fields, so all three events are logged each time,
        // whichever field changed.
        @Override
        public void afterTextChanged(Editable editable) {
            ApiClient.logUserAction("SNS_APP_21-3");
            ApiClient.logUserAction("SNS_APP_21-9");
            ApiClient.logUserAction("SNS_APP_21-14");
            contentChanged = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);
        iconLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_icon);
        bgImgLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_bg_img);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_nickname);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_sex);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_birthday);
        residentAddressLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_resident_address);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_profession);
        jobLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_job);
        incomeLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_income);
        whereAlwaysLayout = (RelativeLayout) findViewById(R.id.rl_edit_personal_info_where_always);

        iconView = (ImageView) findViewById(R.id.iv_edit_personal_info_icon);
        bgImgView = (ImageView) findViewById(R.id.iv_edit_personal_info_bg_img);

        nicknameEdit = (EditText) findViewById(R.id.et_edit_personal_info_nickname);
        whereAlwaysEdit = (EditText) findViewById(R.id.et_edit_personal_info_where_always);
        personalSignEdit = (EditText) findViewById(R.id.et_edit_personal_info_personal_sign);

        sexView = (TextView) findViewById(R.id.tv_edit_personal_info_sex);
        birthdayView = (TextView) findViewById(R.id.tv_edit_personal_info_birthday);
        residentAddressView = (TextView) findViewById(R.id.tv_edit_personal_info_resident_address);
        professionView = (TextView) findViewById(R.id.tv_edit_personal_info_profession);
        jobView = (TextView) findViewById(R.id.tv_edit_personal_info_job);
        incomeView = (TextView) findViewById(R.id.tv_edit_personal_info_income);
        // The extra is optional; without it the profile is fetched from the server and filled in
        // later through uiHandler message 0.
        personalInfo = (PersonalInfo) getIntent().getSerializableExtra("personalInfo");
        // Listeners, the text watcher included, are attached before fillViews runs, which is why
        // fillViews has to reset contentChanged after its setText calls.
        bindClickListeners();
        if (personalInfo != null) {
            fillViews();
        } else {
            loadPersonalInfo();
        }
        // Both option lists are requested on every open, whatever the source of personalInfo; if a
        // row is tapped before its response has arrived, handleClick requests again.
        loadProfessionOptions();
        loadIncomeOptions();
        // This also sets titleBottomLine, the anchor that the popups on this screen drop down
        // from, so it has to run in onCreate before any of them can be shown.
        initTitleBar();
    }

    void initTitleBar() {
        // The title back button goes through onBackPressed, so it gets the same unsaved-changes
        // prompt as the system back key.
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiClient.logUserAction("SNS_APP_21-1");
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title_txt);
        rightTitleView = (TextView) findViewById(R.id.tv_title_right);
        titleBottomLine = findViewById(R.id.view_title_bar_bottom_line);
        rightTitleView.setText("保存");
        // Save calls submit directly without checking contentChanged, so an unchanged form is
        // still posted.
        rightTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_19-3");
                ApiClient.logUserAction("SNS_APP_21-2");
                submit();
            }
        });
        rightTitleView.setVisibility(View.VISIBLE);
        titleView.setText("编辑个人资料");
    }


    @Override
    public void onBackPressed() {
        ApiClient.logUserAction("SNS_APP_20-1");
        // Yes dismisses the prompt and saves; the screen then closes only when the update
        // succeeds, through uiHandler message 3. No clears the flag and finishes.
        if (contentChanged) {
            promptPopup = PromptPopupFactory.getInstance().getPopupWindow(EditPersonalInfoActivity.this, "", "是否保存刚刚编辑的内容？", "是", "否", new ToggleCallback() {
                @Override
                public void onEnable() {
                    promptPopup.dismiss();
                    ApiClient.logUserAction("SNS_APP_22-1");
                    submit();
                }

                @Override
                public void onDisable() {
                    ApiClient.logUserAction("SNS_APP_22-2");
                    promptPopup.dismiss();
                    contentChanged = false;
                    finish();
                }
            });
            promptPopup.showAsDropDown(titleBottomLine);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All ten rows send their clicks to this activity, and handleClick switches on their ids; the
     * three text fields share one watcher.
     */
    private void bindClickListeners() {
        iconLayout.setOnClickListener(this);
        bgImgLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        residentAddressLayout.setOnClickListener(this);
        professionLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        incomeLayout.setOnClickListener(this);
        whereAlwaysLayout.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(textWatcher);
        personalSignEdit.addTextChangedListener(textWatcher);
        whereAlwaysEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Copies the getMemberInfo() fields into the form. Images load asynchronously through
     * ImageLoader, with the default avatar and background as placeholders.
     */
    private void fillViews() {
        if (personalInfo != null) {
            ImageLoader.getInstance().displayImage(personalInfo.getMemberInfo().getHeadLogo(), iconView, ImageOptions.getRoundedImageOptions(R.mipmap.car_picture_user_boy_img));
            ImageLoader.getInstance().displayImage(personalInfo.getMemberInfo().getBackgroundImg(), bgImgView, ImageOptions.getImageOptions(R.mipmap.car_home_default_bg_img));
            nicknameEdit.setText(personalInfo.getMemberInfo().getUserName());
            personalSignEdit.setText(personalInfo.getMemberInfo().getSignature());
            whereAlwaysEdit.setText(personalInfo.getMemberInfo().getHaunt());

            // Profession, income and city are shown as the stored strings; only the pickers on
            // this screen can change them.
            incomeView.setText(personalInfo.getMemberInfo().getIncome());
            professionView.setText(personalInfo.getMemberInfo().getVocation());
            residentAddressView.setText(personalInfo.getMemberInfo().getCity());

            // When there is a space only the part before it is kept, so "1990-05-20 00:00:00"
            // shows as "1990-05-20". A value with no space is shown whole, and an empty or null
            // birthday leaves the view untouched.
            if (!TextUtils.isEmpty(personalInfo.getMemberInfo().getBirthday())) {
                String[] birArray = personalInfo.getMemberInfo().getBirthday().split(" ");
                if (birArray.length > 1) {
                    birthdayView.setText(birArray[0]);
                } else {
                    birthdayView.setText(personalInfo.getMemberInfo().getBirthday());
                }
            }
            // Puts the cursor after the existing nickname; this is skipped when the nickname is
            // empty, since there is nothing to move past.
            if (!TextUtils.isEmpty(personalInfo.getMemberInfo().getUserName()))
                nicknameEdit.setSelection(personalInfo.getMemberInfo().getUserName().length());
            sexView.setText(personalInfo.getMemberInfo().getSex());
            // The setText calls above fire the text watcher, which sets contentChanged; clearing
            // it here keeps a freshly loaded form from counting as edited.
            contentChanged = false;
        }
    }

    @Override
    public void handleClick(int id) {
        // Most branches mark the form dirty as soon as the row is tapped, even if the picker or
        // chooser is then cancelled.
        switch (id) {
            case R.id.rl_edit_personal_info_icon:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-6");
                // The chooser's two actions are the camera and the single-image gallery picker;
                // tempPhotoUri is only set on the camera path.
                CameraPhotoPopup c = new CameraPhotoPopup(this, new TwoActionCallback() {
                    @Override
                    public void onFirstAction() {
                        // The capture is written to a fixed name in FileUploader.cameraDir.
                        // onActivityResult and the upload both read that same name back.
                        File file = new File(FileUploader.cameraDir, "icon.jpg");
                        tempPhotoUri = Uri.fromFile(file);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                        startActivityForResult(intent, 4);
                    }

                    @Override
                    public void onSecondAction() {
                        Intent intent = new Intent(EditPersonalInfoActivity.this, PhotoPickerActivity.class);
                        intent.putExtra("is_show_camera", false);
                        intent.putExtra("select_mode", 0);
                        intent.putExtra("max_num", 1);
                        startActivityForResult(intent, 3);
                    }
                });
                c.showAsDropDown(titleBottomLine);
                break;
            case R.id.rl_edit_personal_info_bg_img:
                ApiClient.logUserAction("SNS_APP_21-8");
                contentChanged = true;
                // Background version of the chooser above, with bg.jpg as the camera file.
                c = new CameraPhotoPopup(this, new TwoActionCallback() {
                    @Override
                    public void onFirstAction() {
                        File file = new File(FileUploader.cameraDir, "bg.jpg");
                        tempPhotoUri = Uri.fromFile(file);
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onSecondAction() {
                        Intent intent = new Intent(EditPersonalInfoActivity.this, PhotoPickerActivity.class);
                        intent.putExtra("is_show_camera", false);
                        intent.putExtra("select_mode", 0);
                        intent.putExtra("max_num", 1);
                        startActivityForResult(intent, 2);
                    }
                });
                c.showAsDropDown(titleBottomLine);
                break;
            case R.id.rl_edit_personal_info_nickname:
                contentChanged = true;
                // A tap on the row forwards a click to the embedded EditText.
                nicknameEdit.performClick();
                break;
            case R.id.rl_edit_personal_info_sex:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-4");
                showSexPicker(new String[]{"男", "女"});
                break;
            case R.id.rl_edit_personal_info_birthday:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-5");
                showDatePicker();
                break;
            case R.id.rl_edit_personal_info_resident_address:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-7");
                // The area picker runs as a task started with a one-element argument. Of the
                // picked result only province and city are used: the province name is kept for
                // save and the city is shown. The county is ignored.
                final CityPickerTask areaPicker = new CityPickerTask(this);
                areaPicker.setSimpleMode(false);
                areaPicker.setListener(new CityPickerTask.CityPickerListener() {
                    @Override
                    public void onEmpty() {
                    }
                    @Override
                    public void onAddressPicked(Province province, City city,
                            County county) {
                        provinceName = province.getAreaName();
                        residentAddressView.setText(city.getAreaName());
                    }
                });
                areaPicker.execute(new String[]{"深圳"});
                break;
            case R.id.rl_edit_personal_info_profession:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-10");
                // The picker opens only when the options list has entries; otherwise the list is
                // requested again, and the user has to tap again once it arrives.
                if (professionOptions != null && professionOptions.result != null && professionOptions.result.size() > 0) {
                    showProfessionPicker(professionOptions.result);
                } else {
                    loadProfessionOptions();
                }
                break;
            case R.id.rl_edit_personal_info_income:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-11");
                // Same fallback as the profession row, for the income list.
                if (incomeOptions != null && incomeOptions.result != null && incomeOptions.result.size() > 0) {
                    showIncomePicker(incomeOptions.result);
                } else {
                    loadIncomeOptions();
                }
                break;
            case R.id.rl_edit_personal_info_where_always:
                contentChanged = true;
                ApiClient.logUserAction("SNS_APP_21-14");
                whereAlwaysEdit.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Held in a field so the wheel listeners can read the current selection back from it.
     */
    DatePicker datePicker = null;

    private void showDatePicker() {
        datePicker = new DatePicker(this);
        Calendar c = Calendar.getInstance();
        datePicker.setCanLoop(false);
        datePicker.setWheelModeEnable(true);
        datePicker.setTopPadding(15);
        // The selectable range runs from 1949-01-31 to today. Calendar.MONTH is zero-based, hence
        // the +1: on a day in March it is 2 and the picker gets 3.
        datePicker.setRangeStart(1949, 1, 31);
        datePicker.setRangeEnd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        // The wheel starts on today, not on the stored birthday.
        datePicker.setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        datePicker.setWeightEnable(true);
        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Writes year-month-day with '-' separators, the same form saveToServer then sends
                // as birthday.
                birthdayView.setText(year + "-" + month + "-" + day);
            }
        });
        // While the wheels turn, the title shows the date as currently scrolled, combining the
        // wheel that moved with the other two selections.
        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String value) {
                datePicker.setTitleText(value + "-" + datePicker.getSelectedMonth() + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String value) {
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + value + "-" + datePicker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String value) {
                datePicker.setTitleText(datePicker.getSelectedYear() + "-" + datePicker.getSelectedMonth() + "-" + value);
            }
        });
        datePicker.show();
    }

    /**
     * The three single-option pickers share this styling and differ only in their options and the
     * TextView the pick is written to.
     */
    private void showSexPicker(String[] options) {
        // 选项选择器
        SinglePicker<String> optionPicker = new SinglePicker<String>(this, options);
        optionPicker.setCanLoop(false);
        optionPicker.setWheelModeEnable(true);
        optionPicker.setTopBackgroundColor(0xffeeeeee);
        optionPicker.setTopHeight(50);
        optionPicker.setTopLineColor(0xff33b5e5);
        optionPicker.setTopLineHeight(1);
        optionPicker.setTitleText("");
        optionPicker.setTitleTextColor(0xff999999);
        optionPicker.setTitleTextSize(12);
        optionPicker.setCancelTextColor(0xff33b5e5);
        optionPicker.setCancelTextSize(13);
        optionPicker.setSubmitTextColor(0xff33b5e5);
        optionPicker.setSubmitTextSize(13);
        optionPicker.setSelectedTextColor(0xffee0000);
        optionPicker.setUnSelectedTextColor(0xff999999);
        optionPicker.setItemWidth(200);
        optionPicker.setBackgroundColor(0xffe1e1e1);
        optionPicker.setSelectedIndex(7);
        optionPicker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                // Only the displayed text changes; the value reaches the server when saveToServer
                // reads sexView.
                sexView.setText(item);
            }
        });
        optionPicker.show();
    }

    /**
     * Options come from the profession config list loaded by loadProfessionOptions.
     */
    private void showProfessionPicker(List<String> options) {
        SinglePicker<String> optionPicker = new SinglePicker<String>(this, options);
        optionPicker.setCanLoop(false);
        optionPicker.setWheelModeEnable(true);
        optionPicker.setTopBackgroundColor(0xffeeeeee);
        optionPicker.setTopHeight(50);
        optionPicker.setTopLineColor(0xff33b5e5);
        optionPicker.setTopLineHeight(1);
        optionPicker.setTitleText("");
        optionPicker.setTitleTextColor(0xff999999);
        optionPicker.setTitleTextSize(12);
        optionPicker.setCancelTextColor(0xff33b5e5);
        optionPicker.setCancelTextSize(13);
        optionPicker.setSubmitTextColor(0xff33b5e5);
        optionPicker.setSubmitTextSize(13);
        optionPicker.setSelectedTextColor(0xffee0000);
        optionPicker.setUnSelectedTextColor(0xff999999);
        optionPicker.setItemWidth(200);
        optionPicker.setBackgroundColor(0xffe1e1e1);
        optionPicker.setSelectedIndex(7);
        optionPicker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                professionView.setText(item);
            }
        });
        optionPicker.show();
    }


    /**
     * Options come from the income config list loaded by loadIncomeOptions.
     */
    private void showIncomePicker(List<String> options) {
        SinglePicker<String> optionPicker = new SinglePicker<String>(this, options);
        optionPicker.setCanLoop(false);
        optionPicker.setWheelModeEnable(true);
        optionPicker.setTopBackgroundColor(0xffeeeeee);
        optionPicker.setTopHeight(50);
        optionPicker.setTopLineColor(0xff33b5e5);
        optionPicker.setTopLineHeight(1);
        optionPicker.setTitleText("");
        optionPicker.setTitleTextColor(0xff999999);
        optionPicker.setTitleTextSize(12);
        optionPicker.setCancelTextColor(0xff33b5e5);
        optionPicker.setCancelTextSize(13);
        optionPicker.setSubmitTextColor(0xff33b5e5);
        optionPicker.setSubmitTextSize(13);
        optionPicker.setSelectedTextColor(0xffee0000);
        optionPicker.setUnSelectedTextColor(0xff999999);
        optionPicker.setItemWidth(200);
        optionPicker.setBackgroundColor(0xffe1e1e1);
        optionPicker.setSelectedIndex(7);
        optionPicker.setOnItemPickListener(new OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {
                incomeView.setText(item);
            }
        });
        optionPicker.show();
    }

    /**
     * Set when a new image is ready for upload; submit reads them to decide whether to upload
     * before posting the form, and each successful upload clears its own flag.
     */
    private boolean bgImgChanged = false;
    private boolean iconChanged = false;
    /**
     * Workers that scale a gallery pick into bg.jpg or icon.jpg. They stay referenced after they
     * finish, and join on a finished thread returns at once.
     */
    private Thread bgThread, iconThread;

    /**
     * Request codes: 1 is the camera for the background, 4 is the camera for the icon, 2 picks the
     * background from the gallery, and 3 picks the icon from the gallery. Camera results are
     * already written to the fixed file in FileUploader.cameraDir. Picked images are scaled and
     * rewritten to that same file on a worker thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote the file itself, so no worker thread runs here and the flag is
                // set as soon as the result arrives.
                bgImgChanged = true;
                // This path is built by plain concatenation, while the capture used new
                // File(cameraDir, name). The two only match if cameraDir ends with a separator.
                ImageLoader.getInstance().displayImage("file://" + FileUploader.cameraDir + "bg.jpg", bgImgView, ImageOptions.getImageOptions(R.mipmap.car_home_default_bg_img));
                try {
                    // The captured file is also decoded at full size and set directly; if decoding
                    // returns null, the view is left to ImageLoader.
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(FileUploader.cameraDir + "bg.jpg"));
                    if (bitmap != null)
                        bgImgView.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    // A missing file is only logged here; the change flag stays set.
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                iconChanged = true;
                ImageLoader.getInstance().displayImage("file://" + FileUploader.cameraDir + "icon.jpg", iconView, ImageOptions.getRoundedImageOptions(0));
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(FileUploader.cameraDir + "icon.jpg"));
                    if (bitmap != null)
                        iconView.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // data is checked before picker_result is read. Only the first entry is used, and a
            // null or empty list or path leaves everything unchanged.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("picker_result");
                        if (pathList != null && pathList.size() > 0 && !TextUtils.isEmpty(pathList.get(0))) {
                            final String path = pathList.get(0);
                            bgImgChanged = true;
                            // Shows the original picked file at once; the scaled copy written by
                            // the worker is only for upload.
                            ImageLoader.getInstance().displayImage("file://" + pathList.get(0), bgImgView, ImageOptions.getImageOptions(R.mipmap.car_home_default_bg_img));
                            // Scaling and JPEG writing happen off the main thread. The flag is set
                            // at once, and submit waits for this thread, so a save tapped before it
                            // finishes uploads the finished file.
                            bgThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // If the picked file cannot be decoded, bitmap is null and
                                        // there is no new background to upload.
                                        Bitmap bitmap = loadScaledBitmap(path);
                                        if (bitmap == null) {
                                            bgImgChanged = false;
                                            return;
                                        }
                                        // Replaces any earlier bg.jpg, from the camera or from a
                                        // previous pick, so the upload reads this pick.
                                        File bgFile = new File(FileUploader.cameraDir, "bg.jpg");
                                        if (bgFile.exists()) {
                                            bgFile.delete();
                                        }
                                        bgFile.createNewFile();
                                        FileOutputStream bgOutput = new FileOutputStream(bgFile);
                                        try {
                                            // Written as JPEG at quality 60, on top of the scaling
                                            // and the 500 KB pass already done in
                                            // loadScaledBitmap.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bgOutput);
                                            bgOutput.flush();
                                            bgOutput.close();
                                            LogUtil.log("bitmap保存文件");
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            LogUtil.log("bitmap保存文件 找不到文件异常");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            LogUtil.log("bitmap保存文件 io异常");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            bgThread.start();
                        }
                    }
                }
            }
        } else if (requestCode == 3) {
            // Avatar counterpart of request 2, with the same checks, using iconChanged, iconThread
            // and icon.jpg.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("picker_result");
                        if (pathList != null && pathList.size() > 0 && !TextUtils.isEmpty(pathList.get(0))) {
                            final String path = pathList.get(0);
                            iconChanged = true;
                            ImageLoader.getInstance().displayImage("file://" + pathList.get(0), iconView, ImageOptions.getRoundedImageOptions(0));
                            iconThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = loadScaledBitmap(path);
                                        // An undecodable pick clears the flag, so no avatar is
                                        // uploaded on save.
                                        if (bitmap == null) {
                                            iconChanged = false;
                                            return;
                                        }
                                        File iconFile = new File(FileUploader.cameraDir, "icon.jpg");
                                        if (iconFile.exists()) {
                                            iconFile.delete();
                                        }
                                        iconFile.createNewFile();
                                        FileOutputStream iconOutput = new FileOutputStream(iconFile);
                                        try {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, iconOutput);
                                            iconOutput.flush();
                                            iconOutput.close();
                                            LogUtil.log("bitmap保存文件");
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            LogUtil.log("bitmap保存文件 找不到文件异常");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            LogUtil.log("bitmap保存文件 io异常");
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            iconThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called again after each successful upload, so one tap of Save walks through the background
     * upload, then the avatar upload, then saveToServer. Each upload step clears its flag before
     * re-entering, which moves the chain on.
     */
    void submit() {
        // A picked image is scaled into its file on a worker thread: wait for it to be written.
        try {
            // join blocks the calling thread until the worker ends. Afterwards the worker's writes
            // are visible here, including a flag reset to false after a failed decode.
            if (bgThread != null) bgThread.join();
            if (iconThread != null) iconThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Background first (message 2), then avatar (message 1); only when neither is pending is
        // the form posted.
        if (bgImgChanged) {
            uiHandler.sendEmptyMessage(2);
        } else if (iconChanged) {
            uiHandler.sendEmptyMessage(1);
        } else {
            saveToServer();
        }
    }

    /**
     * Shared by the whole save chain: the upload handlers add headLogo and backgroundImg, and
     * saveToServer adds the text fields. It is assigned only here, so values put during one save
     * remain for a later save on the same screen.
     */
    RequestParams requestParams = new RequestParams();

    void saveToServer() {

        String nickname = nicknameEdit.getText().toString();
        // Only the nickname blocks saving. It is checked and sent untrimmed, so a nickname made
        // only of spaces passes this check.
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(EditPersonalInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // The other fields are trimmed and sent even when empty; the text shown by the pickers
            // is exactly what gets sent.
            String sex = sexView.getText().toString().trim();
            String birthday = birthdayView.getText().toString().trim();
            String residentAddress = residentAddressView.getText().toString().trim();
            String profession = professionView.getText().toString().trim();
            String income = incomeView.getText().toString().trim();
            String whereAlways = whereAlwaysEdit.getText().toString().trim();
            String personalSign = personalSignEdit.getText().toString().trim();
            requestParams.put("userName", nickname);
            requestParams.put("sex", sex);
            requestParams.put("birthday", birthday);
            requestParams.put("city", residentAddress);
            requestParams.put("vocation", profession);
            requestParams.put("income", income);
            requestParams.put("haunt", whereAlways);
            requestParams.put("signature", personalSign);
            // provinceName is null unless the address picker was used during this visit.
            requestParams.put("province", provinceName);
            ApiService apiService = new ApiService(this);
            apiService.updateMemberInfo(requestParams, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    // A reply that is not a success hides the loader but stays on the screen with
                    // no message.
                    if (JsonUtil.isSuccess(response)) {
                        uiHandler.sendEmptyMessage(3);
                    }
                }

                @Override
                public void failure(String errorEvent) {
                    hideLoading();
                    showNetworkError();
                }
            });
            // The loader is shown after the request is queued; both callbacks hide it.
            showLoading();
        }
    }

    /**
     * Fetches the member record, passing the current user id as seeExtraId.
     */
    void loadPersonalInfo() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("seeExtraId", App.getCurrentUserId());
        ApiService apiService = new ApiService(this);
        apiService.getMemberInfo(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // The callback only stores the result; uiHandler message 0 then runs fillViews
                    // from handleMessage.
                    personalInfo = JsonUtil.parseResult(response, PersonalInfo.class);
                    if (personalInfo != null) {
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void failure(String errorEvent) {
                hideLoading();
                showNetworkError();
            }
        });
        showLoading();
    }

    /**
     * Config type 1 is read here into incomeOptions, and type 2 below into professionOptions; both
     * parse the whole response with Gson into InCome.
     */
    public void loadIncomeOptions() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "1");
        ApiService apiService = new ApiService(this);
        apiService.getSnsConfig(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    incomeOptions = App.getGson().fromJson(response.toString(), InCome.class);
                }
            }

            @Override
            public void failure(String errorEvent) {
                // Failure is silent here; a later tap on the income row requests the list again.
                hideLoading();
            }
        });
        showLoading();
    }

    public void loadProfessionOptions() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", "2");
        ApiService apiService = new ApiService(this);
        apiService.getSnsConfig(requestParams, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    professionOptions = App.getGson().fromJson(response.toString(), InCome.class);
                }
            }

            @Override
            public void failure(String errorEvent) {
                // Failure is silent here; a later tap on the profession row requests the list
                // again.
                hideLoading();
            }
        });
        showLoading();
    }

    /**
     * Dispatches the loading and saving steps: 0 fills the form, 1 uploads icon.jpg, 2 uploads
     * bg.jpg, and 3 reports success and closes. It is built with the no-argument Handler
     * constructor during construction, so it is bound to the main looper.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    fillViews();
                    break;
                case 1:
                    // The inner handler sees three codes: 50 carries a GetFileName that is passed
                    // to uploadFile along with this same handler, 51 carries the uploaded path as
                    // a String, and 52 reports failure.
                    FileUploader.requestUploadToken(FileUploader.cameraDir + "icon.jpg", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 51:
                                    // Clearing the flag before submit is what lets the next call
                                    // move past the avatar step instead of uploading again.
                                    iconChanged = false;
                                    headLogoPath = (String) msg.obj;
                                    requestParams.put("headLogo", headLogoPath);
                                    submit();
                                    break;
                                case 52:
                                    // On failure the chain stops here with the flag still set, so
                                    // the next Save retries this upload.
                                    hideLoading();
                                    Toast.makeText(EditPersonalInfoActivity.this, R.string.error_upload_image_failure, Toast.LENGTH_SHORT).show();
                                    break;
                                case 50:
                                    GetFileName fileName = (GetFileName) msg.obj;
                                    FileUploader.uploadFile(fileName, this);
                                    break;
                            }
                        }
                    });
                    showLoading();
                    break;
                case 2:
                    // Background counterpart of case 1, putting the result under backgroundImg.
                    FileUploader.requestUploadToken(FileUploader.cameraDir + "bg.jpg", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 51:
                                    bgImgChanged = false;
                                    backgroundImgPath = (String) msg.obj;
                                    requestParams.put("backgroundImg", backgroundImgPath);
                                    submit();
                                    break;
                                case 52:
                                    hideLoading();
                                    Toast.makeText(EditPersonalInfoActivity.this, R.string.error_upload_image_failure, Toast.LENGTH_SHORT).show();
                                    break;
                                case 50:
                                    GetFileName fileName = (GetFileName) msg.obj;
                                    FileUploader.uploadFile(fileName, this);
                                    break;
                            }
                        }
                    });
                    showLoading();
                    break;
                case 3:
                    // Reached only from a successful updateMemberInfo.
                    Toast.makeText(EditPersonalInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-encodes the bitmap as JPEG until it fits in about 500 KB, then decodes those bytes into a
     * new Bitmap. The test uses whole KB, so 513023 bytes gives 500 and stops, while 513024 gives
     * 501 and loops again.
     */
    private Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // The first pass inside the loop repeats quality 100, because options is only lowered
        // after encoding. For example, a 900 KB encoding is tried at 100, 100, 90, 80 and so on
        // until it fits.
        while (baos.toByteArray().length / 1024 > 500) {  //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Reads only the dimensions first, derives an integer subsample factor from them, decodes with
     * that factor and passes the result through compressBitmap.
     */
    private Bitmap loadScaledBitmap(String imageFilePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;//只是解析图片的大小,并不将图片加载到内存中
        BitmapFactory.decodeFile(imageFilePath, opts);

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        int width = 480;
        int height = 800;
        float srcWidth = opts.outWidth;
        float srcHeight = opts.outHeight;

        // With 3000x2000 (landscape) the factor is 3000/480 = 6; with 1080x1920 (portrait) it is
        // 1920/800 = 2. A square image matches neither branch and is decoded at factor 1, however
        // large.
        int inSampleSize = 1;

        // 横图以480宽度为基准缩放，竖图以800高度为基准缩放
        if (srcWidth > srcHeight && srcWidth > width) {
            inSampleSize = opts.outWidth / width;
        }
        else if (srcWidth < srcHeight && srcHeight > height) {
            inSampleSize = opts.outHeight / height;
        }

        if (inSampleSize <= 0) { //最小不能小于1，否则被除数为负数或者0了
            inSampleSize = 1;
        }
        opts.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath, opts);
        // A null decode returns null, which the worker threads treat as nothing to upload.
        return bitmap == null ? null : compressBitmap(bitmap);
    }
}
