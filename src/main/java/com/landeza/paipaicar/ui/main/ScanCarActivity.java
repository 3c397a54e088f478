/*
 * Captures a car image from the camera or a gallery photo, shrinks it to a small JPEG, uploads it
 * and asks the server to read its plate. handler is the hub: worker threads and FileUploader post
 * results to it, and its codes run in order. Code 0 arms a single preview-frame grab, 1 shows the
 * cropped frame, 2 stops the preview and asks for an upload token, 50 uploads, 51 scans the url
 * and 52 reports a failure. camera and previewPaused are shared by the lifecycle methods, the
 * surface callbacks and the handler. A capture is therefore armed only while the camera is open
 * and not paused.
 */
package com.landeza.paipaicar.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lling.photopicker.PhotoPickerActivity;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.been.ScanCarPlantNo;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.ui.account.ScanInfoActivity;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Scans a car from the live preview or from a gallery photo. Either way the result is a cropped,
 * downscaled JPEG saved as scan.jpg in FileUploader.cameraDir, and then the preview stops. The
 * camera is opened when the preview surface is created. It is released in onStop, onBackPressed
 * and surfaceDestroyed, and each release sets camera to null, so every other use checks for null
 * first. The saved scan.jpg is then uploaded and its plate scanned (scanPlateByUrl).
 */
@SuppressWarnings("deprecation")
public class ScanCarActivity extends BaseActivity {

	private Camera camera = null;  //相机对象
    /**
     * Created on the first onStart and reused, so later starts re-add the same view.
     */
    private CameraPreview previewView = null;  //照相机预览界面
    LinearLayout cameraContainer = null;  //照相机预览界面容器
    String imageFileName;  //图片名
    int screenWidth;   //屏幕宽度
    int screenHeight;  //屏幕高度
    
    /**
     * Set by onPause, onStop, onBackPressed and loss of the surface, and cleared by onResume and
     * surfaceCreated; case 0 will not arm a capture while it is true.
     */
    public boolean previewPaused = false;
    
    public boolean pickerFlag = false;

    private ImageView photoView;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The callback takes just one frame: right after starting the worker it
                    // replaces itself with a no-op, so later frames are ignored until the button
                    // posts 0 again.
                    if (camera != null && !previewPaused) {
                        camera.setPreviewCallback(new Camera.PreviewCallback() {
                            @Override
                            public void onPreviewFrame(final byte[] data, final Camera camera) {
                                // Conversion, crop, scaling and the file write run off the main
                                // thread, and the results come back as messages 1 and 2.
                                new Thread(new Runnable() {
                                    public void run() {
                                        Camera.Size previewSize = camera.getParameters().getPreviewSize();
                                        try {
                                            // The raw frame is read as NV21, the default preview
                                            // format, which configureCameraParameters leaves
                                            // unchanged.
                                            YuvImage image = new YuvImage(data, ImageFormat.NV21, previewSize.width,
                                                    previewSize.height, null);
                                            if (image != null) {
                                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                // The whole frame goes through a quality-100 JPEG
                                                // and is decoded back into a Bitmap so it can be
                                                // cropped and rotated.
                                                image.compressToJpeg(new Rect(0, 0, previewSize.width,
                                                        previewSize.height), 100, stream);
                                                Bitmap previewBitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                                                Matrix matrix = new Matrix();
                                                matrix.postRotate(90);
                                                // Keeps a vertical band from 14% to 79% of the width
                                                // and turns it upright; a 1280x720 frame gives x =
                                                // 179, width = 832, height = 720, which becomes
                                                // 720x832 after the 90° turn.
                                                Bitmap bitmap = Bitmap.createBitmap(previewBitmap, (int)(previewBitmap.getWidth() * 0.14), 0, (int)(previewBitmap.getWidth() * 0.65)
                                                        ,previewBitmap.getHeight(), matrix, true);

                                                // 720x832 is taller than wide but only 832/800 = 1,
                                                // so no sampling; compressToSize then brings it
                                                // under about 100 KB.
                                                bitmap = scaleBitmap(bitmap);
                                                // The thumbnail is posted before the file is
                                                // written, so it appears while the save is still
                                                // running.
                                                Message message = new Message();
                                                message.what = 1;
                                                message.obj = bitmap;
                                                handler.sendMessage(message);
                                                // Any earlier scan.jpg is replaced; the gallery path
                                                // writes the same file.
                                                File f = new File(FileUploader.cameraDir, "scan.jpg");
                                                if (f.exists())
                                                    f.delete();
                                                f.createNewFile();
                                                FileOutputStream out = null;

                                                out = new FileOutputStream(f);
                                                try {
                                                    // Saved at quality 60, on top of the lossy passes
                                                    // already made in compressToSize.
                                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                                    out.flush();
                                                    out.close();
                                                    LogUtil.log("bitmap保存文件");
                                                } catch (FileNotFoundException e) {
                                                    e.printStackTrace();
                                                    LogUtil.log("bitmap保存文件 找不到文件异常");
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    LogUtil.log("bitmap保存文件 io异常");
                                                }

                                                message = new Message();
                                                message.what = 2;
                                                message.obj = FileUploader.cameraDir + "scan.jpg";

                                                handler.sendMessage(message);
                                                stream.close();
                                            }

                                        } catch (Exception ex) {
                                            LogUtil.log("");
                                            // This code runs on the worker thread, so the loading
                                            // dialog is hidden through runOnUiThread.
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    hideLoading();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                                // Shown on the main thread while the worker runs; case 2 shows it
                                // again for the upload.
                                showLoading();
                                // Here camera is the callback's own parameter, not the field.
                                if (camera != null)
                                    camera.setPreviewCallback(new Camera.PreviewCallback() {

                                        @Override
                                        public void onPreviewFrame(byte[] data, Camera camera) {

                                        }
                                    });
                            }
                        });
                    }
                    break;

                case 1:
                    // The cropped, scaled frame goes into the thumbnail, which doubles as the
                    // gallery button.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    photoView.setImageBitmap(bitmap);//显示截取的图片
                    break;
                case 2:
                    // Stopping freezes the preview on the captured scene; a tap on cameraContainer
                    // restarts it for another try.
                    if (camera != null) {
                        camera.stopPreview();
                    }
                    // scan.jpg is uploaded (50, then 51 with its url), and the url is scanned.
                    FileUploader.requestUploadToken((String) msg.obj, handler);
                    showLoading();
                    break;
                // FileUploader posts this with the file name data once the token request succeeds.
                case 50:
                    FileUploader.uploadFile((GetFileName) msg.obj, handler);
                    break;
                // The uploaded file's url arrives here.
                case 51:
                    scanPlateByUrl((String) msg.obj);
                    break;
                // Also sent by onActivityResult when the picked photo does not decode.
                case 52:
                    hideLoading();
                    Toast.makeText(ScanCarActivity.this, R.string.error_scan_car_plantno, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sent with the photo picker request and matched again in onActivityResult.
     */
    private int requestCode = 2;
    /**
     * A picker result is handled only while this is false.
     */
    public boolean pickerActive = false;
    
    /**
     * Holds the "code" extra, -1 when the intent has none; onActivityResult's parameter of the
     * same name hides it there.
     */
    private int resultCode = -1;

    //相机聚焦回调事件
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        // A successful focus only clears the one-shot preview callback; the capture itself waits
        // for message 0.
        public void onAutoFocus(boolean success, Camera camera) {
            if(success)
                camera.setOneShotPreviewCallback(null);
        }
    };

    /**
     * A recognised plate opens that car's page with extra scanInfo; anything else is told with
     * the same toast as a failed upload.
     */
    public void scanPlateByUrl(String url) {
        RequestParams params = new RequestParams();
        // The url returned by the upload is sent as carUrl.
        params.put("carUrl", url);
        new ApiService(this).scanPlate(params, new JsonResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // A response that is not a success is treated like a plate that was not found.
                ScanCarPlantNo scanInfo = JsonUtil.isSuccess(response) ? JsonUtil.parseResult(response, ScanCarPlantNo.class) : null;
                // A car page opens only when the scan result carries a non-empty carId.
                if (scanInfo != null && !TextUtils.isEmpty(scanInfo.getCarId())) {
                    Intent intent = new Intent(ScanCarActivity.this, ScanInfoActivity.class);
                    intent.putExtra("scanInfo", scanInfo);
                    startActivity(intent);
                } else {
                    Toast.makeText(ScanCarActivity.this, R.string.error_scan_car_plantno, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(String error) {
                hideLoading();
                showNetworkError();
            }
        });
    }

    @Override
    public void handleClick(int view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        previewPaused = false;
        // The camera survives onPause, so preview and focus restart here; after onStop the field
        // is null and surfaceCreated reopens it instead.
        if (camera != null) {
            camera.startPreview();   //开始预览
            camera.autoFocus(autoFocusCallback);  //相机聚焦回调
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The camera is released when the screen stops so other apps can open it, and
        // surfaceCreated opens it again.
        previewPaused = true;
        // The preview callback is cleared before release so no frame reaches a half-released
        // camera.
        if(camera != null) {
            camera.setPreviewCallback(null);  //释放预览回调
            camera.release();  //释放相机的系统资源
            camera = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        pickerFlag = false;
        setContentView(R.layout.activity_camera);
        // Read from the launching intent.
        imageFileName = getIntent().getStringExtra("imageFileName");
        resultCode = getIntent().getIntExtra("code", -1);
        photoView = (ImageView) findViewById(R.id.iv_scan_car_photos);
        photoView.setOnClickListener(this);//去相册选照片
        //点击相机拍照容器中的按钮，开始预览
        findViewById(R.id.iv_scan_car_take_camera).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	ApiClient.logUserAction("SNS_APP_9-2");
                // The button only arms capture; the image is taken from the next preview frame.
                handler.sendEmptyMessage(0);
            }
        });

        cameraContainer = (LinearLayout) findViewById(R.id.ll_scan_car_camera);
        
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApiClient.logUserAction("SNS_APP_9-1");
				onBackPressed();
			}
		});

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with request code 2, data, RESULT_OK and a non-empty first path
        // goes on; anything else is dropped without a message.
        if (requestCode == this.requestCode && data != null && !pickerActive) {
            if (resultCode == RESULT_OK) {
                /**
                 * 返回已选择照片地址
                 */
                ArrayList<String> result = data.getStringArrayListExtra("picker_result");
                if (result != null && result.size() > 0 && !TextUtils.isEmpty(result.get(0))) {
                    final String path = result.get(0);
                    // Decoding and saving the picked photo happen off the main thread, like the
                    // camera path.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = decodeFileScaled(path);
                                // A file that does not decode ends the attempt with the scan-error
                                // toast and no upload.
                                if (bitmap == null) {
                                    handler.sendEmptyMessage(52);
                                    return;
                                }
                                File f = new File(FileUploader.cameraDir, "scan.jpg");
                                if (f.exists())
                                    f.delete();
                                f.createNewFile();
                                FileOutputStream out = null;

                                out = new FileOutputStream(f);
                                try {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                                    out.flush();
                                    out.close();
                                    LogUtil.log("bitmap保存文件");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    LogUtil.log("bitmap保存文件 找不到文件异常");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    LogUtil.log("bitmap保存文件 io异常");
                                }

                                // From here on the gallery photo takes the same path as a camera
                                // frame: case 2 stops the preview if a camera is open and starts
                                // the upload.
                                Message message = new Message();
                                message.what = 2;
                                message.obj = FileUploader.cameraDir + "scan.jpg";

                                handler.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    }


    @Override
    protected void onPause() {
        // A paused screen is still shown, so the camera is kept for onResume.
        previewPaused = true;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
    	ApiClient.logUserAction("SNS_APP_10-1");
        // Released before finishing; a later surfaceDestroyed then finds camera null and skips its
        // own release.
        if(camera != null) {
            previewPaused = true;
            camera.setPreviewCallback(null);  //释放预览回调
            camera.stopPreview();
            camera.release();  //释放相机的系统资源
            camera = null;
        }
        super.onBackPressed();
    }



    //设置相机参数
    private void configureCameraParameters() {
        // Called only from surfaceChanged, after it has checked that camera is not null.
        Camera.Parameters params = camera.getParameters();  //获得相机参数

        // 如果支持JPEG格式，直接设置
        if(params.getSupportedPictureFormats().contains(ImageFormat.JPEG)) {
            // JPEG at quality 100 when the device lists it, otherwise RGB_565.
            params.setPictureFormat(ImageFormat.JPEG);
            params.setJpegQuality(100);
        }
        // 否则设置RGB_565
        else
            params.setPictureFormat(ImageFormat.RGB_565);

        // The picture size is the last entry of the supported list as the device returns it.
        List<Camera.Size> list = params.getSupportedPictureSizes();
        //得到新的参数
        Camera.Size s1 = list.get(list.size() - 1);
        params.setPictureSize(s1.width, s1.height);
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO); //自动白平衡
        params.setFlashMode((Camera.Parameters.FLASH_MODE_OFF));  //设置闪光灯状态 关闭
        params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        // Auto focus mode is the mode in which the autoFocus calls made here start a focus pass.
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);  //设置聚焦模式
        camera.setParameters(params);  //设置相机参数
    }

    @Override
    protected void onStart() {
        // Each start clears the container and re-attaches the preview, so the surface is created
        // again and surfaceCreated reopens the camera released in onStop.
        cameraContainer.removeAllViews();
        if(previewView == null)
        {
            previewView = new CameraPreview(this);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        cameraContainer.addView(previewView, layoutParams);   //设置相机预览控件
        // A tap on the preview restarts preview and focus, which is how the frozen preview left by
        // case 2 resumes.
        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(camera != null)
                {
                    camera.startPreview();
                    camera.autoFocus(autoFocusCallback);  //相机聚焦回调
                }
            }
        });
        // super.onStart runs only after the preview is attached.
        super.onStart();
    }

    // 自定义的一个相机预览类, 负责显示相机预览图像
    class CameraPreview extends SurfaceView {
        /**
         * All camera opening and closing follows this holder's surface callbacks.
         */
        private SurfaceHolder holder = null;  //获得SurfaceHolder
        public CameraPreview(Context context) {
            super(context);
            holder = this.getHolder();
            holder.addCallback(new SurfaceHolder.Callback()
            {
                // 预览图像发生变化时，会调用此方法
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    // Parameters and the preview display are applied only while a camera is open,
                    // for each size or format change of the surface.
                    if(camera != null)
                    {
                        configureCameraParameters();  //设置照相机参数
                        try
                        {
                            // 设置用于显示拍照摄影的SurfaceHolder对象
                            camera.setPreviewDisplay(holder);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        // autoFocus is accepted only while a preview is running, so the preview
                        // starts first.
                        camera.startPreview();  //开始预览
                        camera.autoFocus(autoFocusCallback);  //相机聚焦回调
                        camera.setDisplayOrientation(getCameraDisplayRotation(0));
                        camera.startPreview();  //开始预览
                    }
                }
                // 开始预览图像时调用此方法
                public void surfaceCreated(SurfaceHolder holder) {
                    // A camera still held from an earlier surface is released first, so camera 0
                    // is not opened while this activity still holds it.
                    if(camera != null)
                    {
                        previewPaused = true;
                        camera.setPreviewCallback(null);
                        camera.stopPreview();  //停止预览
                        camera.release();  //释放相机的系统资源
                        camera = null;
                    }
                    // A new surface means live preview again, so capture may be armed.
                    previewPaused = false;
                    try
                    {
                        // 打开摄像头
                        camera = Camera.open(0);
                        // Camera 0 is opened, and its orientation comes from
                        // getCameraDisplayRotation(0).
                        camera.setDisplayOrientation(getCameraDisplayRotation(0));
                    }catch(Exception e)
                    {
                        // If the camera cannot be opened, the screen shows a toast and closes.
                        Toast.makeText(ScanCarActivity.this, "相机启动失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // Binding the preview to this surface; an IOException releases the camera so
                    // later code sees null.
                    try {
                        // 设置用于显示拍照捕捉图像的SurfaceHolder对象
                        camera.setPreviewDisplay(holder);
                    } catch (IOException e) {
                        // 释放相机资源
                        previewPaused = true;
                        // Failure to bind releases the camera and leaves the field null.
                        camera.stopPreview();  //停止预览
                        camera.release();  //释放相机的系统资源
                        camera = null;
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                    	Toast.makeText(ScanCarActivity.this, "相机启动失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                // 停止预览图像时调用此方法
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // Pausing first stops case 0 from arming a capture on a camera that is going
                    // away.
                    previewPaused = true;
                    if(camera != null)
                    {
                        //停止预览并释放摄像头资源
                        camera.stopPreview();  //停止预览
                        camera.release();  //释放相机的系统资源
                        camera = null;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the thumbnail has a case here; the other buttons have their own listeners.
        switch (v.getId()) {
        // 从相册选择照片
            case R.id.iv_scan_car_photos:
            	ApiClient.logUserAction("SNS_APP_9-3");
                //启动相册选择界面
                Intent intent = new Intent(ScanCarActivity.this, PhotoPickerActivity.class);
                //是否显示照相按钮
                intent.putExtra("is_show_camera", false);
                //选择模式
                intent.putExtra("select_mode", 0);
                //最大图片选择数量
                intent.putExtra("max_num", 1);
                // Opens the picker for at most one photo with no camera button; the choice returns
                // to onActivityResult under requestCode.
                startActivityForResult(intent, requestCode);
                break;
            default:
                break;
        }
    }

    /** 设置相机显示方向*/
    public int getCameraDisplayRotation(int cameraId) {
        // The result is the clockwise turn the preview needs for the current screen rotation.
        int angle = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int count = android.hardware.Camera.getNumberOfCameras();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Screen rotation constants become degrees; any other value leaves 0.
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                angle = 0;
                break;
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
        }
        int result = 0;
        // Front camera: orientation 270 on a screen rotated 90 gives (270 + 90) % 360 = 0, and
        // mirroring gives (360 − 0) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + angle) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { // back-facing
            // Back camera: orientation 90 with the screen at 0 gives (90 − 0 + 360) % 360 = 90;
            // with the screen at 90 it gives 0.
            result = (info.orientation - angle + 360) % 360;
        }
        return result;
    }

    private Bitmap scaleBitmap(Bitmap in) {
        // The bitmap is first encoded at quality 100; if that is over 1024 KB, for example 1.5 MB,
        // it is re-encoded at 50 before sizing.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        in.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if ((baos.toByteArray().length / 1024) > 1024) {

            baos.reset();
            in.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This first decode reads only the dimensions into newOpts and builds no bitmap.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // Targets are 480 wide for landscape images and 800 tall for portrait ones.
        int hh = (int) 800f;
        int ww = (int) 480f;
        int be = 1;//be=1表示不缩放
        // The sample size is an integer quotient: 2000x1000 gives 2000/480 = 4, 1080x1920 gives
        // 1920/800 = 2, and a square image, which fits neither branch, gives 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / ww;
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / hh;
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置缩放比例
        // A new stream is needed because the bounds decode already read the first one.
        isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        // The sampled bitmap still passes through the size limit.
        return compressToSize(bitmap);
    }


    private Bitmap compressToSize(Bitmap in) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass is at quality 100; if it is over 100 KB, the loop encodes again at 100,
        // then 90, 80 and so on, stopping at the first pass under the limit.
        in.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 100;
        // Sizes are whole kilobytes, so 103,000 bytes counts as 100 (103000/1024) and passes.
        while ((baos.toByteArray().length / 1024) > 100
                ) {	//循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();
            in.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // What is returned is the last JPEG decoded again, so its compression loss is baked in
        // before the caller saves it at quality 60.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * Uses the same bounds-then-sample decode as scaleBitmap, but reads straight from the file, so
     * only the sampled bitmap is held in memory. A file that does not decode gives null.
     */
    private Bitmap decodeFileScaled(String path) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // Reads only the file's dimensions, with no pixels, so a large photo costs nothing here.
        BitmapFactory.decodeFile(path, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // The same 480/800 limits and integer sample sizes as scaleBitmap.
        int hh = (int) 800f;
        int ww = (int) 480f;
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = newOpts.outWidth / ww;
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = newOpts.outHeight / hh;
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置缩放比例
        // The full decode reads the file a second time using the chosen sample size.
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);

        return bitmap == null ? null : compressToSize(bitmap);
    }
}
