/*
 * Collects two photos for a car verification request, a driverId photo and a rear-of-car photo,
 * each taken with the camera or chosen in a photo picker, and keeps each as a fixed JPEG file in
 * FileUploader.cameraDir. On submit, both files are uploaded one after the other through a token
 * request and an upload step. Each returned name goes into the shared requestParams, and the main
 * handler is told to try the verification call. That call only goes out once both names are
 * present. The main handler also advances a two-page photo pager that a Timer flips every three
 * seconds, and reveals the update description once the request succeeds.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lling.photopicker.PhotoPickerActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.callback.TwoActionCallback;
import com.landeza.paipaicar.been.CodeLogin;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.been.MemberCar;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.ImageOptions;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.landeza.paipaicar.popup.CameraPhotoPopup;
import com.landeza.paipaicar.ui.account.adapter.IdentifyCarAdapter;
import com.landeza.paipaicar.ui.widget.defined_recycleview_horizontal.RecyclerViewPager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class IdentifyCarActivity extends BaseActivity {
    TextView titleText;
    View titleBarLine;

    private RecyclerViewPager photoPager;
    private ImageView driverIdView, behindCarView;
    private ImageView dotFirst, dotSecond;
    private LinearLayout updateDescLayout;

    private TextView submitButton;
    private TextView skipButton;

    /**
     * Written by the timer thread, the pager's page listener and the handler. It records which of
     * the two pager pages is showing, so the timer can flip it and the handler can scroll to
     * match.
     */
    private boolean firstPageShown = true;
    /**
     * Output file URI handed to the camera app. It points at driverId.jpg or car.jpg, depending on
     * which popup started the capture.
     */
    private Uri photoUri;

    private IdentifyCarAdapter adapter;

    private CameraPhotoPopup driverIdPopup, carPopup;
    /**
     * Holds the file path for each photo key ("driverId", "car"). Picker results are written to it
     * from background threads, which is why it is a concurrent map. Submit needs exactly two
     * entries.
     */
    private Map<String, String> imagePaths = new ConcurrentHashMap<String, String>();
    private Timer slideTimer;

    /**
     * Set as soon as a photo is chosen or captured. This can be before its file exists for picker
     * results, so these flags alone do not prove the upload files are ready.
     */
    private boolean carPhotoSet = false;
    private boolean driverPhotoSet = false;

    /**
     * Collects the uploaded image names and the car fields across several handler callbacks. It
     * lives as a field because the two uploads finish separately and each adds its own key.
     */
    RequestParams requestParams = new RequestParams();
    private String carId;
    private String seriesId, modelId;
    private String buyTime;
    private String plateNo;
    private MemberCar memberCar;
    private CodeLogin codeLogin;
    private CodeLogin codeLoginExtra;

    /**
     * Main-thread handler. What 1 scrolls the pager, 2 attempts the verification request, and 3
     * shows the post-submit description.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Scrolls to the page that the timer has just chosen by flipping firstPageShown.
                case 1:
                    if (firstPageShown) {
                        photoPager.setCurrentItem(0);
                    } else {
                        photoPager.setCurrentItem(1);
                    }
                    break;
                // Sent once per finished upload, so it arrives twice. submitIdentify proceeds only
                // when both image keys are present.
                case 2:
                    submitIdentify();
                    break;
                // After a successful request, the skip button's listener is replaced so that it
                // logs and closes this screen.
                case 3:
                    updateDescLayout.setVisibility(View.VISIBLE);
                    skipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ApiClient.logUserAction("SNS_APP_37-5");
                            finish();
                        }
                    });
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeLoginExtra = (CodeLogin) getIntent().getSerializableExtra("codelogin");
        setContentView(R.layout.activity_identify_car);
        initTitleBar();

        // The extra keys are read exactly as spelled. These values are used only when neither
        // memberCar nor codeLogin is supplied.
        carId = getIntent().getStringExtra("carId");
        seriesId = getIntent().getStringExtra("serisId");
        modelId = getIntent().getStringExtra("modleId");
        buyTime = getIntent().getStringExtra("buyTime");
        plateNo = getIntent().getStringExtra("plateNo");
        memberCar = (MemberCar) getIntent().getSerializableExtra("memberCar");
        codeLogin = (CodeLogin) getIntent().getSerializableExtra("codelogin");
        // Three sources of car data are checked in order: memberCar, then codeLogin, then a bare
        // carId. The screen finishes when the chosen source has no car: codeLogin with an empty
        // addFailNoAuthCars list, or no carId at all.
        if (memberCar == null) {
            if (codeLogin == null) {
                if (TextUtils.isEmpty(carId)) {
                    finish();
                }
            } else {
                if (codeLogin.addFailNoAuthCars == null || codeLogin.addFailNoAuthCars.size() <= 0) {
                    finish();
                } else {
                    // Only the first car in addFailNoAuthCars is handled; submitIdentify reads the
                    // same entry.
                    carId = codeLogin.addFailNoAuthCars.get(0).id;
                    seriesId = codeLogin.addFailNoAuthCars.get(0).categoryId;
                }
            }
        }

        driverIdView = (ImageView) findViewById(R.id.iv_identify_car_diverID);
        behindCarView = (ImageView) findViewById(R.id.iv_identify_car_behind);
        photoPager = (RecyclerViewPager) findViewById(R.id.identify_car_recycleview);
        submitButton = (TextView) findViewById(R.id.tv_identify_car_btn);
        skipButton = (TextView) findViewById(R.id.tv_identify_car_btn1);
        dotFirst = (ImageView) findViewById(R.id.iv_identify_band_recycleview_item);
        dotSecond = (ImageView) findViewById(R.id.iv_identify_band_recycleview_item1);
        updateDescLayout = (LinearLayout) findViewById(R.id.ll_identify_update_desc);

        // The activity itself is the listener, and these ids are matched in handleClick.
        submitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        driverIdView.setOnClickListener(this);
        behindCarView.setOnClickListener(this);

        adapter = new IdentifyCarAdapter(this);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photoPager.setLayoutManager(layoutManager);
        photoPager.setAdapter(adapter);
        // Keeps firstPageShown and the two indicator dots in step when the user swipes. Without
        // this, the timer would flip relative to a stale page.
        photoPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(int oldPosition, int newPosition) {
                if (newPosition == 0) {
                    firstPageShown = true;
                    dotFirst.setImageResource(R.mipmap.car_picture_dot_light_icon);
                    dotSecond.setImageResource(R.mipmap.car_picture_dot_unlit_icon);
                } else {
                    firstPageShown = false;
                    dotFirst.setImageResource(R.mipmap.car_picture_dot_unlit_icon);
                    dotSecond.setImageResource(R.mipmap.car_picture_dot_light_icon);
                }
            }
        });
        // After a 3000 ms delay and then every 3000 ms, this flips firstPageShown on the timer
        // thread. It posts message 1 so the pager is moved on the main thread. It is cancelled in
        // onDestroy.
        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (firstPageShown) {
                    firstPageShown = false;
                } else {
                    firstPageShown = true;
                }
                LogUtil.log("timer______" + firstPageShown);
                handler.sendEmptyMessage(1);
            }
        }, 3000, 3000);

        // Popup for the driverId photo. The first action captures with the camera into
        // driverId.jpg (request 1); the second opens the picker for one image with its camera
        // option off (request 2).
        driverIdPopup = new CameraPhotoPopup(this, new TwoActionCallback() {
            @Override
            public void onFirstAction() {
                driverIdPopup.dismiss();
                File file = new File(FileUploader.cameraDir, "driverId.jpg");
                photoUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onSecondAction() {
                driverIdPopup.dismiss();
                Intent intent = new Intent(IdentifyCarActivity.this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", false);
                intent.putExtra("select_mode", 0);
                intent.putExtra("max_num", 1);
                startActivityForResult(intent, 2);
            }
        });
        // Same as the driverId popup but for the car photo. Camera uses request 4 and car.jpg; the
        // picker uses request 3.
        carPopup = new CameraPhotoPopup(this, new TwoActionCallback() {
            @Override
            public void onFirstAction() {
                carPopup.dismiss();
                File file = new File(FileUploader.cameraDir, "car.jpg");
                photoUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 4);
            }

            @Override
            public void onSecondAction() {
                carPopup.dismiss();
                Intent intent = new Intent(IdentifyCarActivity.this, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", false);
                intent.putExtra("select_mode", 0);
                intent.putExtra("max_num", 1);
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this cancel, the timer thread would keep posting pager messages after the
        // activity is gone.
        slideTimer.cancel();
    }

    /**
     * Wires the back arrow to log and go back, and keeps titleBarLine as the anchor that both
     * photo popups drop down from.
     */
    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_37-1");
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleBarLine = findViewById(R.id.view_title_bar_bottom_line);
        titleText.setText(R.string.identify_title_txt);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ApiClient.logUserAction("SNS_APP_36-1");
    }

    /**
     * Submit does nothing until both photos have been set and written to their files, with no
     * message to the user.
     */
    @Override
    public void handleClick(int id) {
        switch (id) {
            case R.id.tv_identify_car_btn:
                ApiClient.logUserAction("SNS_APP_37-4");
                if (carPhotoSet && driverPhotoSet && imagePaths.size() == 2) {
                    uploadImages();
                }
                break;
            case R.id.iv_identify_car_diverID:
                ApiClient.logUserAction("SNS_APP_37-2");
                driverIdPopup.showAsDropDown(titleBarLine);
                break;
            case R.id.iv_identify_car_behind:
                ApiClient.logUserAction("SNS_APP_37-3");
                carPopup.showAsDropDown(titleBarLine);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera results (1 and 4) do not read data, since the image was written straight to the
        // EXTRA_OUTPUT file. Only RESULT_OK is checked.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The submit background changes when imagePaths already held an entry before this
                // put. Taking the second photo, for example, lights the button.
                if (imagePaths.size() > 0) {
                    submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
                imagePaths.put("driverId", FileUploader.cameraDir + "driverId.jpg");
                ImageLoader.getInstance().displayImage("file://" + FileUploader.cameraDir + "driverId.jpg", driverIdView, ImageOptions.getImageOptions(0));

                driverPhotoSet = true;
                try {
                    // Decodes the captured file directly and replaces the loader's image when
                    // decoding works. A missing file only logs the exception.
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(FileUploader.cameraDir + "driverId.jpg"));
                    if (bitmap != null) {
                        driverIdView.setImageBitmap(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (imagePaths.size() > 0) {
                    submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                }
                imagePaths.put("car", FileUploader.cameraDir + "car.jpg");
                ImageLoader.getInstance().displayImage("file://" + FileUploader.cameraDir + "car.jpg", behindCarView, ImageOptions.getImageOptions(0));

                carPhotoSet = true;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(FileUploader.cameraDir + "car.jpg"));
                    if (bitmap != null) {
                        behindCarView.setImageBitmap(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            // Picker results are re-encoded into the same fixed file as the camera path, so the
            // upload always reads driverId.jpg or car.jpg whichever source was used.
            // driverPhotoSet and carPhotoSet become true before the background write finishes;
            // the imagePaths entry goes until the new file is written.
            if (data != null && resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> path = data.getStringArrayListExtra("picker_result");
                    // Only the first returned path is used, matching the max_num of 1 sent to the
                    // picker. An empty or missing list leaves the flags and map unchanged.
                    if (path != null && path.size() > 0 && !TextUtils.isEmpty(path.get(0))) {
                        driverPhotoSet = true;
                        imagePaths.remove("driverId");
                        final String imagePath = path.get(0);
                        // Loads the picked image synchronously on the main thread for an immediate
                        // preview. The smaller upload copy is made in the thread below.
                        driverIdView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + path.get(0)));
                        if (imagePaths.size() > 0) {
                            submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Downscales and recompresses the picked image. A null result
                                    // ends the thread without adding the map entry, so submit
                                    // stays blocked.
                                    final Bitmap bitmap = decodeSampledBitmap(imagePath);
                                    if (bitmap == null) {
                                        return;
                                    }
                                    File myCaptureFile = new File(FileUploader.cameraDir, "driverId.jpg");
                                    // Deleting first and then creating the file makes the
                                    // compressed bytes replace any earlier driverId.jpg, whether
                                    // it came from the camera or an older pick.
                                    if (myCaptureFile.exists()) {
                                        myCaptureFile.delete();
                                    }
                                    myCaptureFile.createNewFile();
                                    FileOutputStream out = new FileOutputStream(myCaptureFile);
                                    try {
                                        // Writes the bitmap already reduced by decodeSampledBitmap
                                        // as a JPEG at quality 60.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                        out.flush();
                                        out.close();
                                        LogUtil.log("bitmap保存文件");
                                        // Added only after the file is fully written and closed.
                                        // This is what lets the two-entry submit check pass for
                                        // picker photos.
                                        imagePaths.put("driverId", FileUploader.cameraDir + "driverId.jpg");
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
                        }).start();
                    }
                }
            }
        } else if (requestCode == 3) {
            // Mirrors the driverId picker branch for the car photo, targeting car.jpg and the
            // "car" key.
            if (data != null && resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> path = data.getStringArrayListExtra("picker_result");
                    if (path != null && path.size() > 0 && !TextUtils.isEmpty(path.get(0))) {
                        final String imagePath = path.get(0);
                        carPhotoSet = true;
                        imagePaths.remove("car");
                        behindCarView.setImageBitmap(ImageLoader.getInstance().loadImageSync("file://" + path.get(0)));
                        if (imagePaths.size() > 0) {
                            submitButton.setBackgroundResource(R.drawable.circle_color1_radius8);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final Bitmap bitmap = decodeSampledBitmap(imagePath);
                                    if (bitmap == null) {
                                        return;
                                    }
                                    File myCaptureFile = new File(FileUploader.cameraDir, "car.jpg");
                                    if (myCaptureFile.exists()) {
                                        myCaptureFile.delete();
                                    }
                                    myCaptureFile.createNewFile();
                                    FileOutputStream out = new FileOutputStream(myCaptureFile);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                        out.flush();
                                        out.close();
                                        imagePaths.put("car", FileUploader.cameraDir + "car.jpg");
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
                        }).start();
                    }
                }
            }
        } else if (requestCode == 10) {
            // A result for request 10 that carries data is passed to this activity's caller with
            // result code 11, and the screen closes.
            if (data != null) {
                setResult(11, data);
                finish();
            }
        }
    }

    /**
     * Starts both uploads at once, each with its own handler. Messages carry 50 with a GetFileName
     * token to upload with, 51 with the uploaded name as a String, and 52 on failure. Results
     * reach requestParams under "licenseImg" for driverId.jpg and "plateImg" for car.jpg.
     */
    void uploadImages() {
        FileUploader.requestUploadToken(FileUploader.cameraDir + "driverId.jpg", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // The same handler is passed on to uploadFile, so its completion or failure
                    // comes back here.
                    case 50:
                        GetFileName tokenObj = (GetFileName) msg.obj;
                        FileUploader.uploadFile(tokenObj, this);
                        break;
                    // Stores the name for this photo and asks the main handler to try submitting.
                    // The second upload to finish is the one that triggers the request.
                    case 51:
                        requestParams.put("licenseImg", (String) msg.obj);
                        handler.sendEmptyMessage(2);
                        break;
                    // Either upload failing hides the spinner and shows a toast. requestParams
                    // keeps any name already stored from the other upload.
                    case 52:
                        hideLoading();
                        Toast.makeText(IdentifyCarActivity.this, R.string.error_upload_image_failure, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        FileUploader.requestUploadToken(FileUploader.cameraDir + "car.jpg", new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 50:
                        GetFileName tokenObj = (GetFileName) msg.obj;
                        FileUploader.uploadFile(tokenObj, this);
                        break;
                    case 51:
                        requestParams.put("plateImg", (String) msg.obj);
                        handler.sendEmptyMessage(2);
                        break;
                    case 52:
                        hideLoading();
                        Toast.makeText(IdentifyCarActivity.this, R.string.error_upload_image_failure, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        // Shown after both requests are started. hideLoading comes from an upload failure or from
        // the verification call's callbacks.
        showLoading();
    }

    void submitIdentify() {
        // Returns silently until both uploaded names are present, so the first of the two
        // message-2 calls does nothing.
        if (requestParams.has("plateImg") && requestParams.has("licenseImg")) {
            // Car fields come from memberCar first, then the first addFailNoAuthCars entry, then
            // the intent extras, the same order onCreate used.
            if (memberCar != null) {
                requestParams.put("carId", memberCar.getCarId());
                requestParams.put("plateNo", memberCar.getPlateNo());
                requestParams.put("buyTime", memberCar.getBuyTime());
                requestParams.put("mileage", memberCar.getMileage());
                requestParams.put("seryId", memberCar.getSeryId());
                requestParams.put("modelId", memberCar.getModelId());
            } else if (codeLogin != null) {
                requestParams.put("carId", codeLogin.addFailNoAuthCars.get(0).id);
                requestParams.put("plateNo", codeLogin.addFailNoAuthCars.get(0).plateno);
                requestParams.put("buyTime", codeLogin.addFailNoAuthCars.get(0).purchase);
                // Concatenating with an empty string turns mileage into a String before it goes
                // into the params.
                requestParams.put("mileage", codeLogin.addFailNoAuthCars.get(0).mileage + "");
                requestParams.put("seryId", codeLogin.addFailNoAuthCars.get(0).categoryId);
                requestParams.put("modelId", codeLogin.addFailNoAuthCars.get(0).modelId);
            } else {
                requestParams.put("carId", carId);
                requestParams.put("plateNo", plateNo);
                requestParams.put("buyTime", buyTime);
                // Intent extras carry no mileage, so an empty string is sent.
                requestParams.put("mileage", "");
                requestParams.put("seryId", seriesId);
                requestParams.put("modelId", modelId);
            }

            ApiService apiService = new ApiService(this);
            apiService.applyAuthXiaoBai(requestParams, new JsonResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    // A response that is not a success only hides the spinner; message 3 is sent
                    // on success alone.
                    if (JsonUtil.isSuccess(response)) {
                        handler.sendEmptyMessage(3);
                    }

                }

                @Override
                public void failure(String error) {
                    hideLoading();
                    showNetworkError();
                }

            });
            // Shown after the request is queued; both callbacks hide it.
            showLoading();

        }
    }

    /**
     * 质量压缩方法
     */
    private Bitmap compressBitmap(Bitmap image) {


        // Encodes at JPEG quality 100 and measures the bytes in whole kilobytes. The quality is
        // lowered until length/1024 is at most 100, then the last encoding is decoded back into a
        // new Bitmap.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The first pass of the loop re-encodes at 100 before subtracting. For example, a 300 KB
        // result is tried at 100, then 90, then 80, and so on, until it fits.
        int options = 100;
//循环判断如果压缩后图片是否大于100kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 100) {
//重置baos即清空baos
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
//每次都减少10
            options -= 10;
        }
//把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
//把ByteArrayInputStream数据生成图片
        return BitmapFactory.decodeStream(isBm, null, null);

    }

    /**
     * 压缩大小
     *
     * @param pathName 路径
     */
    private Bitmap decodeSampledBitmap(String pathName) {
        // The first decode reads only the bounds (outWidth and outHeight) without allocating
        // pixels. The second decode uses inSampleSize to shrink the image before compressBitmap
        // runs on it.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        //避免OOM
        Bitmap bmp = BitmapFactory.decodeFile(pathName, opts);
        opts.inJustDecodeBounds = false;

        //根据宽高缩放
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        int inSampleSize = 1;
        // Landscape images are scaled by width against 480, and portrait images by height against
        // 800. For example, 4000x3000 gives 4000/480 = 8.33, truncated to 8, and 1080x1920 gives
        // 1920/800 = 2.4, so 2. A square image matches neither branch and keeps 1.
        if (srcWidth > srcHeight && srcWidth > 480) {
            inSampleSize = (int) (opts.outWidth / (float) 480);
        } else if (srcWidth < srcHeight && srcHeight > 800) {
            inSampleSize = (int) (opts.outHeight / (float) 800);
        }
        //防止inSmpleSize为0
        opts.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        bmp = BitmapFactory.decodeFile(pathName, opts);

        // A failed second decode returns null. The picker threads treat that as "skip writing the
        // file".
        return bmp == null ? null : compressBitmap(bmp);
    }

}
