/*
 * Shows a back-camera preview and turns either one preview frame or one picked photo into a car
 * scan request. Pressing the capture button posts message 0 to a single main-thread Handler. That
 * message arms a preview callback whose worker thread crops, rotates and shrinks the frame, saves
 * it as scan.jpg and posts message 2. Message 2 requests an upload token, 50 uploads, 51 calls the
 * scan service, and 3 routes the parsed ScanCar result. The lifecycle methods and the
 * CameraPreview surface callbacks share the camera field: surfaceCreated opens the camera, while
 * surfaceDestroyed, onPause and onBackPressed release it. previewStopped decides whether message 0
 * may arm a capture.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.lling.photopicker.PhotoPickerActivity;
import com.loopj.android.http.RequestParams;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiService;
import com.landeza.paipaicar.callback.JsonResponseCallback;
import com.landeza.paipaicar.been.GetFileName;
import com.landeza.paipaicar.been.ScanCar;
import com.landeza.paipaicar.util.FileUploader;
import com.landeza.paipaicar.util.JsonUtil;
import com.landeza.paipaicar.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddCarScanActivity extends BaseActivity {

	/**
	 * Null whenever the device is released; every use below checks for null first.
	 */
	private Camera camera = null;
	private CameraPreview preview = null;
	LinearLayout cameraContainer = null;
	private ImageView scanPhotoView;
	private ImageView carBackgroundView;
	/**
	 * Set true by onStop, onPause, back press and surface loss, and false on resume or a new
	 * surface; message 0 arms a capture only while it is false.
	 */
	public boolean previewStopped = false;
	public boolean processing = false;
	/**
	 * Written by the scanCarByUrl success callback just before it posts message 3, which reads it.
	 */
	private ScanCar scanResult;
	
	/**
	 * Built during activity construction, so it runs on the main thread; the worker threads post
	 * here for view updates and network steps.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The camera is not read at the press itself; the callback set here captures
				// whichever frame the camera delivers next.
				if (camera != null && !previewStopped) {
					camera.setPreviewCallback(new PreviewCallback() {
						public void onPreviewFrame(final byte[] data,
								final Camera previewCamera) {
							// The NV21 preview buffer is decoded off the camera callback so JPEG
							// encoding and scaling do not block frame delivery.
							new Thread(new Runnable() {
								public void run() {
									Size size = previewCamera.getParameters()
											.getPreviewSize();
									try {
										// The whole frame is encoded to JPEG at quality 100 and
										// decoded back, which yields an ordinary bitmap that can
										// be cropped.
										YuvImage image = new YuvImage(data,
												ImageFormat.NV21, size.width,
												size.height, null);
										if (image != null) {
											ByteArrayOutputStream stream = new ByteArrayOutputStream();
											image.compressToJpeg(new Rect(0, 0,
													size.width, size.height),
													100, stream);
											Bitmap bmp = BitmapFactory
													.decodeByteArray(
															stream.toByteArray(),
															0, stream.size());
											Matrix matrix = new Matrix();
											matrix.postRotate(90);
											// Keeps the columns from 14% to 79% of the unrotated
											// width, then rotates by 90. For a 1280x720 frame,
											// startX is 179 and the width is 832, so the result is
											// 720x832.
											int startX = (int) (bmp.getWidth() * 0.14);
											int bitmapWidth = (int) (bmp.getWidth() * 0.650);
											bmp = Bitmap.createBitmap(
													bmp,
													startX,
													0,
													bitmapWidth,
													bmp.getHeight(), matrix, true);
											
											// Limits the frame's dimensions and its encoded size
											// before it is shown and saved.
											bmp = compressForUpload(bmp);								
											
											// The bitmap is shown before it is saved, so the
											// preview image appears even if writing the file
											// fails.
											Message msg = new Message();
											msg.what = 1;
											msg.obj = bmp;
											handler.sendMessage(msg);

											// Any earlier scan.jpg is replaced; the picker path in
											// onActivityResult writes the same file.
											File tmpFile = new File(
													FileUploader.cameraDir,
													"scan.jpg");
											if (tmpFile.exists()) {
												tmpFile.delete();
											}
											tmpFile.createNewFile();
											FileOutputStream fos = new FileOutputStream(
													tmpFile);
											try {
												bmp.compress(
														CompressFormat.JPEG, 60,
														fos);
												fos.flush();
												fos.close();
												LogUtil.log("bitmap保存文件");
											} catch (FileNotFoundException e) {
												e.printStackTrace();
												LogUtil.log("bitmap保存文件 找不到文件异常");
											} catch (IOException e) {
												e.printStackTrace();
												LogUtil.log("bitmap保存文件 io异常");
											}
											// 请求文件服务器的令牌
											Message fileUrl = new Message();
											// Message 2 carries the saved path into the upload
											// chain, just as the picker path does.
											fileUrl.what = 2;
											fileUrl.obj = FileUploader.cameraDir
													+ "scan.jpg";
											handler.sendMessage(fileUrl);
											stream.close();
										}
									} catch (Exception e) {
										LogUtil.log("");
										hideLoading();
									}
								}
							}).start();
							showLoading();
							// Swapping in an empty callback means later frames are ignored, so
							// each press captures one frame.
							if (previewCamera != null) {
								previewCamera
										.setPreviewCallback(new PreviewCallback() {
											@Override
											public void onPreviewFrame(
													byte[] data, Camera camera) {
											}
										});
							}
						}
					});
				}
				break;

			case 1:
				scanPhotoView.setImageBitmap((Bitmap) msg.obj);
				break;
			case 2:
				// Starts the upload chain for the saved file; the loading indicator stays up until
				// scanCarByUrl or message 52 hides it.
				FileUploader.requestUploadToken((String) msg.obj, handler);
				showLoading();
				break;
			case 50:
				// The token response is handed to the upload step as a GetFileName.
				FileUploader.uploadFile((GetFileName) msg.obj, handler);
				break;
			case 51:
				// msg.obj is the uploaded image's URL, which is sent to the scan service.
				scanCarByUrl((String) msg.obj);
				break;
			case 3:
				// Acts only when at least one car came back; a null or empty result leaves the
				// screen open, with loading already hidden by scanCarByUrl.
				if (scanResult != null && scanResult.getCarResult() != null
						&& scanResult.getCarResult().size() > 0) {
					if (scanResult.getCarResult().size() > 1) {
						Intent i = new Intent(AddCarScanActivity.this,
								ScanCarResultActivity.class);
						i.putExtra("scancar", scanResult);
						// With several candidates the user picks one; request code 10 is forwarded
						// by onActivityResult.
						startActivityForResult(i, 10);
					} else {
						Intent data = new Intent();
						data.putExtra("car", scanResult);
						// A single match is returned at once under "car" with result code 11, the
						// same code that request 10 forwards.
						AddCarScanActivity.this.setResult(11, data);
						AddCarScanActivity.this.finish();
					}
				}
				break;
			case 52:
				hideLoading();
				Toast.makeText(AddCarScanActivity.this,
						R.string.error_scan_car_plantno, Toast.LENGTH_SHORT)
						.show();
				break;
			case 53:
				// Unlike 52, this shows the network error view as well as the toast.
				showNetworkError();
				Toast.makeText(AddCarScanActivity.this,
						R.string.error_scan_car_plantno, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Must differ from 10, the request code for the result screen, because onActivityResult tells
	 * the two apart by it.
	 */
	private int pickRequestCode = 2;
	/**
	 * While true, results returned by the picker are dropped.
	 */
	public boolean pickerBusy = false;
	private int entryCode = -1;
	private Camera.AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.setOneShotPreviewCallback(null);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		previewStopped = false;
		// The camera is still held, so focusing and restarting the preview is enough.
		if (camera != null) {
			camera.autoFocus(autoFocusCallback);
			camera.startPreview();
		} else if (preview != null) {
			// A pause without a stop released the camera and kept the surface: a new surface
			// reopens it, as in onStart.
			cameraContainer.removeAllViews();
			cameraContainer.addView(preview, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Keeps a message 0 that arrives after the activity leaves the screen from arming a
		// capture.
		previewStopped = true;
	}

	int screenWidth;
	int screenHeight;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//获取屏幕宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		processing = false;
		setContentView(R.layout.activity_add_car_scan);
		entryCode = getIntent().getIntExtra("code", -1);
		
		scanPhotoView = (ImageView) findViewById(R.id.iv_scan_car_photos);
		scanPhotoView.setVisibility(View.GONE);
		findViewById(R.id.iv_scan_car_take_camera)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button only posts message 0; the actual frame is taken in the
						// preview callback.
						handler.sendEmptyMessage(0);
					}
				});
		cameraContainer = (LinearLayout) findViewById(R.id.ll_scan_car_camera);
		
		carBackgroundView = (ImageView) findViewById(R.id.iv_car_bg);
		carBackgroundView.setImageResource(R.mipmap.car_picture_photo_mask);
		findViewById(R.id.rl_title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		// The title's right-hand action opens the photo picker in onClick.
		findViewById(R.id.tv_title_right).setOnClickListener(this);
	}

	@Override
	public void handleClick(int code) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == pickRequestCode) {
			if (data == null) {
				return;
			}
			if (pickerBusy) {
				return;
			}
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					ArrayList<String> photoPaths = data
							.getStringArrayListExtra("picker_result");

					// An empty selection is ignored, and only the first path is used because the
					// picker allows one photo.
					if (photoPaths == null || photoPaths.size() == 0) {
						return;
					}
					if (TextUtils.isEmpty(photoPaths.get(0))) {
						return;
					}
					final String pickedPath = photoPaths.get(0);
					// Decoding and saving run off the main thread; unlike the camera path, no
					// message 1 is posted, so the picked photo is not shown.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Returns null when the file cannot be decoded.
								Bitmap bitmap = loadScaledBitmap(pickedPath);
								// A file that cannot be decoded leaves nothing to scan.
								if (bitmap == null) {
									return;
								}
								File tmpFile = new File(FileUploader.cameraDir,
										"scan.jpg");
								if (tmpFile.exists()) {
									tmpFile.delete();
								}
								tmpFile.createNewFile();
								FileOutputStream fos = new FileOutputStream(
										tmpFile);
								try {
									bitmap.compress(CompressFormat.JPEG, 60,
											fos);
									fos.flush();
									fos.close();
									LogUtil.log("bitmap保存文件");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									LogUtil.log("bitmap保存文件 找不到文件异常");
								} catch (IOException e) {
									e.printStackTrace();
									LogUtil.log("bitmap保存文件 io异常");
								}
								// 请求文件服务器的令牌
								Message fileUrl = new Message();
								fileUrl.what = 2;
								fileUrl.obj = FileUploader.cameraDir
										+ "scan.jpg";
								handler.sendMessage(fileUrl);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
		// Comes from message 3 when there are several candidates; a result with no data leaves
		// this screen open.
		if (requestCode == 10) {
			if (data == null) {
				return;
			}
			// The chosen car's data is passed up unchanged under result code 11.
			this.setResult(11, data);
			finish();
		}
	}

	/**
	 * Posts the image URL as "carUrl". A success response is parsed into scanResult and routed by
	 * message 3; an unsuccessful response or a failure only shows a toast.
	 */
	public void scanCarByUrl(String url) {
		RequestParams params = new RequestParams();
		params.put("carUrl", url);
		new ApiService(this).scanCar(params, new JsonResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				if (JsonUtil.isSuccess(response)) {
					scanResult = JsonUtil
							.parseResult(response, ScanCar.class);
					handler.sendEmptyMessage(3);
				} else {
					Toast.makeText(AddCarScanActivity.this,
							R.string.error_scan_car_plantno,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(String error) {
				hideLoading();
				Toast.makeText(AddCarScanActivity.this,
						R.string.error_scan_car_plantno, Toast.LENGTH_SHORT)
						.show();
			}
		});
		// The request is already queued here; both callbacks hide the indicator again.
		showLoading();
	}

	@Override
	protected void onPause() {
		// The camera is released here. It is reopened only when the preview surface is created
		// again, which onStart or onResume brings about by re-adding the preview view.
		previewStopped = true;
		if (camera != null) {
			// Clearing the callback before release keeps any further frames from reaching the
			// capture code.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Releasing before the activity finishes ensures the camera is not held while the back
		// transition runs.
		if (camera != null) {
			previewStopped = true;
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onBackPressed();
	}

	/**
	 * Runs on every surface change. The picture format and size apply to still captures; the scan
	 * uses preview frames, whose size comes from getPreviewSize.
	 */
	private void setCameraParameters() {
		Parameters parameters = camera.getParameters();
		if (parameters.getSupportedPictureFormats().contains(
				ImageFormat.JPEG)) {
			parameters.setPictureFormat(ImageFormat.JPEG);
			parameters.setJpegQuality(100);
		} else {
			parameters.setPictureFormat(PixelFormat.RGB_565);
		}
		List<Size> sizes = parameters.getSupportedPictureSizes();
		// Takes the last entry of the supported sizes, whose order depends on the device.
		Size size = sizes.get(sizes.size() - 1);
		parameters.setPictureSize(size.width, size.height);
		parameters.setWhiteBalance(Parameters.WHITE_BALANCE_AUTO);
		parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		parameters.setSceneMode(Parameters.SCENE_MODE_AUTO);
		parameters.setFocusMode("auto");
		camera.setParameters(parameters);
	}

	/**
	 * A SurfaceView whose holder callbacks own the camera's lifetime: creating the surface opens
	 * the camera, a change configures and starts it, and destroying the surface releases it.
	 */
	class CameraPreview extends SurfaceView {
		private SurfaceHolder holder = null;

		public CameraPreview(Context context) {
			super(context);
			holder = this.getHolder();
			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int arg1,
						int arg2, int arg3) {
					if (camera != null) {
						setCameraParameters();
						try {
							camera.setPreviewDisplay(holder);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The preview is started, focused, rotated to match the display and then
						// started again.
						camera.startPreview();
						camera.autoFocus(autoFocusCallback);
						camera.setDisplayOrientation(getCameraOrientation(Camera.CameraInfo.CAMERA_FACING_BACK));
						camera.startPreview();
					}
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					if (camera != null) {
						// Any camera still held is released first, so only one Camera instance is
						// open at a time.
						previewStopped = true;
						camera.setPreviewCallback(null);
						camera.stopPreview();
						camera.release();
						camera = null;
					}

					previewStopped = false;
					try {
						camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
						camera.setDisplayOrientation(getCameraOrientation(Camera.CameraInfo.CAMERA_FACING_BACK));
					} catch (Exception e) {
						Toast.makeText(AddCarScanActivity.this, "相机启动失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						// If the display cannot be attached, the camera is released and capture
						// stays disabled until the next surface.
						previewStopped = true;
						camera.stopPreview();
						camera.release();
						camera = null;
						e.printStackTrace();
					} catch (RuntimeException e) {
						Toast.makeText(AddCarScanActivity.this, "相机启动失败",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					previewStopped = true;
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// Removing and re-adding the reused preview view gives it a new surface, which triggers
		// surfaceCreated and reopens the camera.
		cameraContainer.removeAllViews();
		if (preview == null) {
			preview = new CameraPreview(this);
		}
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		cameraContainer.addView(preview, params);
		// Tapping the preview refocuses and restarts the preview.
		cameraContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (camera != null) {
					camera.autoFocus(autoFocusCallback);
					camera.startPreview();
				}
			}
		});
		super.onStart();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_right:
			// Opens the picker without its own camera, in single-select mode, with at most one
			// photo; the result comes back under pickRequestCode.
			Intent intent = new Intent(this, PhotoPickerActivity.class);
			intent.putExtra("is_show_camera", false);
			intent.putExtra("select_mode", 0);
			intent.putExtra("max_num", 1);
			startActivityForResult(intent, pickRequestCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Converts the display rotation to degrees and combines it with the sensor mounting angle. A
	 * back camera mounted at 90 on an unrotated display gives (90 - 0 + 360) % 360 = 90. A front
	 * camera at 270 with the display at 90 gives (360 - 0) % 360 = 0.
	 */
	public int getCameraOrientation(int id) {
		int result = 0;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(id, info);
		int rotation = 0;
		Camera.getNumberOfCameras();
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = ((360 - ((rotation + info.orientation) % 360)) % 360);
		} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			result = (info.orientation - rotation + 360) % 360;
		}
		return result;
	}

	/**
	 * Encodes at quality 100 and, if that exceeds 1024 KB, at 50 instead. It then reads the
	 * dimensions of the encoded image without decoding it, picks a subsampling factor, decodes and
	 * passes the result on for size limiting.
	 */
	private Bitmap compressForUpload(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;// 压缩比|保留的百分比
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// 质量压缩方法
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(isBm, null, newOpts);
			
		newOpts.inJustDecodeBounds = false;
		
		float z;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// A landscape image wider than 480 or a portrait image taller than 800 is subsampled. For
		// the 720x832 camera crop, z is 832/800 = 1.04, which truncates to 1, so it is not
		// reduced; a 1080x1920 image gives 2.4, which truncates to 2.
		if (w > h && w > 480f) {
			z = newOpts.outWidth / 480f;
		} else if (w < h && h > 800f) {
			z = newOpts.outHeight / 800f;
		} else {
			z = 1;
		}
		if (z <= 0)
			z = 1;
		newOpts.inSampleSize = (int) z;

		isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressToSize(bitmap);
	}
	
	/**
	 * Re-encodes until the JPEG is at most 100 KB. Each pass compresses at options and then lowers
	 * it by 10, so the first pass repeats quality 100 and later passes try 90, 80 and so on. The
	 * returned bitmap is decoded from the final bytes.
	 */
	private Bitmap compressToSize(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while ((baos.toByteArray().length / 1024 > 100)) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}
	
	/**
	 * Reads the file's dimensions first, then decodes with a sampling factor chosen like
	 * compressForUpload's and limits the encoded size. A 4000x3000 photo gives z = 8.33, so
	 * inSampleSize is 8 and the decoded size is 500x375; the decoder may round the factor down to
	 * a power of two.
	 */
	private Bitmap loadScaledBitmap(String tmpFilePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(tmpFilePath, options);
		options.inJustDecodeBounds = false;
		float z;
		int w = options.outWidth;
		int h = options.outHeight;
		if (w > h && w > 480) {
			z = options.outWidth / 480f;
		} else if (w < h && h > 800) {
			z = options.outHeight / 800f;
		} else {
			z = 1;
		}
		if (z <= 0)
			z = 1;
		options.inSampleSize = (int) z;
		bitmap = BitmapFactory.decodeFile(tmpFilePath, options);
		// An undecodable file yields null here, which the caller checks before saving.
		return bitmap == null ? null : compressToSize(bitmap);
	}
}
