/*
 * Lists the candidate cars from a plate scan, passed in as the scancar extra, beside the photo
 * taken for it, and returns the user's choice to the caller. Choosing a row trims the ScanCar's
 * result list to that one car and finishes with result code 10 and the object under car. A null
 * choice finishes with no result set. With no extra, the screen finishes at once and the list gets
 * no adapter.
 */
package com.landeza.paipaicar.ui.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.BaseActivity;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.been.ScanCar;
import com.landeza.paipaicar.callback.ScanResultCallback;
import com.landeza.paipaicar.ui.account.adapter.ScanCarResultAdapter;
import com.landeza.paipaicar.util.FileUploader;

/**
 * @Description:扫描车牌结果
 */

public class ScanCarResultActivity extends BaseActivity {


    /**
     * 标题text
     */
    TextView titleText;
    /**
     * 车牌图像
     */
    private ImageView cameraPic;
    /**
     * 车牌数量
     */
    private TextView numText;
    /**
     * 车牌结果列表
     */
    private RecyclerView resultList;
    /**
     * 车牌结果数据对象
     */
    private ScanCar scanCar;
    /**
     * 车牌结果适配器
     */
    private ScanCarResultAdapter resultAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_car_result);
        initTitleBar();
        cameraPic = (ImageView) findViewById(R.id.iv_scan_car_result_camera_pic);
        numText = (TextView) findViewById(R.id.tv_scan_car_result_num);
        // Without this extra there is nothing to list, so the screen closes at once.
        scanCar = (ScanCar) getIntent().getSerializableExtra("scancar");
        if (scanCar == null) {
            finish();
        } else {
            // Reads the photo from the fixed cache file scan.jpg under FileUploader.cameraDir; if
            // it cannot be loaded the layout image stays.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("file://" + FileUploader.cameraDir + "scan" + ".jpg");
            // The image is loaded synchronously on the main thread; a null result keeps the
            // layout's image.
            if (bitmap != null) {
                cameraPic.setImageBitmap(bitmap);
            }
            // The count shown is the number of candidates in the scan result, for example 3 gives
            // 识别到3个相似车款.
            numText.setText("识别到" + scanCar.getCarResult().size() + "个相似车款，请手动选择");
            resultAdapter = new ScanCarResultAdapter(ScanCarResultActivity.this, scanCar.getCarResult(), new ScanResultCallback() {
                @Override
                public void onScanResult(ScanCar.CarResultBean car) {//扫描后所选择的结果
                    // The adapter passes null for the not-found choice, which closes the screen
                    // without setting a result.
                    if (car == null) {
                        ApiClient.logUserAction("SNS_APP_39-3");//车牌选择结果页面_未找到好点击统计
                        finish();
                    } else {
                        ApiClient.logUserAction("SNS_APP_39-2");//车牌选择结果页面_列表项点击统计
                        Intent intent = new Intent();
                        // The same ScanCar object is cut down in place to the single chosen entry,
                        // so the caller reads the choice as the list's only item.
                        scanCar.getCarResult().clear();
                        scanCar.getCarResult().add(car);
                        intent.putExtra("car", scanCar);
                        // The caller must check result code 10 to find the car extra.
                        ScanCarResultActivity.this.setResult(10, intent);
                        finish();
                    }
                }
            });
        }
        // The list is set up even after finish() in the null case; the adapter is attached only
        // when it was created.
        resultList = (RecyclerView) findViewById(R.id.recyclerView_scan_car_result);
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (resultAdapter != null) {
            resultList.setAdapter(resultAdapter);
        }
    }

    /**
     * 标题栏设置
     */
    void initTitleBar() {
        findViewById(R.id.rl_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_39-1");//车牌选择结果页面_返回按钮点击统计
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_title_txt);
        titleText.setText(R.string.scan_car_result_title_txt);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This action is logged after super.onBackPressed(); the back arrow's own action is logged
        // just before it.
        ApiClient.logUserAction("SNS_APP_38-1");//车牌选择页面_返回按钮点击统计
    }

    @Override
    public void handleClick(int v) {

    }
}
