/*
 * Lets the user choose how many of one card to buy with gold, then passes the card and that count
 * to a GiftCardCallback, either for another user or for the user themselves. Plus and minus only
 * swap images and colours to look enabled or disabled. Their listeners stay active throughout, and
 * the arithmetic against totalGold decides whether the count moves. A touch released above
 * pop_layout dismisses the popup.
 */
package com.landeza.paipaicar.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.landeza.paipaicar.R;
import com.landeza.paipaicar.analytics.ApiClient;
import com.landeza.paipaicar.callback.GiftCardCallback;
import com.landeza.paipaicar.been.BaseMessages;
import com.landeza.paipaicar.util.ImageOptions;

/**
 * Description:送礼界面
 */
public class GiftPopup extends PopupWindow {
    private View mDialogView;
    private Context context;
    private TextView tv_gold_total;
    private TextView tv_gift_name;
    private TextView tv_gift_price;
    private TextView tv_gift_desc;
    private TextView tv_send_other;
    private TextView tv_for_myself;
    private TextView tv_gift_num;
    private ImageView iv_gift_icon;
    private ImageView iv_gift_delete;
    private ImageView iv_gift_add;


    /**
     * Quantity picker for card bgc, capped by totalGold. The current count lives only in
     * tv_gift_num's text and starts at 0. Send-other calls onCardToOther and for-myself calls
     * onCardForMyself, each only when the count is above 0.
     */
    public GiftPopup(final Activity context, final BaseMessages.GiftBean.CardsBean bgc, final int totalGold, final GiftCardCallback callBack) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        mDialogView = inflater.inflate(R.layout.popup_gift, null);
        tv_gold_total = (TextView) mDialogView.findViewById(R.id.tv_gold_total);
        tv_gift_name = (TextView) mDialogView.findViewById(R.id.tv_gift_name);
        tv_gift_price = (TextView) mDialogView.findViewById(R.id.tv_gift_price);
        tv_gift_desc = (TextView) mDialogView.findViewById(R.id.tv_gift_desc);
        tv_send_other = (TextView) mDialogView.findViewById(R.id.tv_send_other);
        tv_for_myself = (TextView) mDialogView.findViewById(R.id.tv_for_myself);
        tv_gift_num = (TextView) mDialogView.findViewById(R.id.tv_gift_num);
        tv_gold_total = (TextView) mDialogView.findViewById(R.id.tv_gold_total);
        iv_gift_icon = (ImageView) mDialogView.findViewById(R.id.iv_gift_icon);
        iv_gift_delete = (ImageView) mDialogView.findViewById(R.id.iv_gift_delete);
        iv_gift_add = (ImageView) mDialogView.findViewById(R.id.iv_gift_add);

        this.mDialogView.findViewById(R.id.iv_popup_gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭送礼界面
                dismiss();

            }
        });

        //初始金币
        tv_gold_total.setText("" + totalGold);
        tv_gift_name.setText(bgc.getCardName());
        tv_gift_price.setText("" + bgc.getPrice());


        // Loads the large icon into iv_gift_icon through Universal Image Loader, using the options
        // ImageOptions returns for 0.
        ImageLoader.getInstance().displayImage(bgc.getIconBig(), iv_gift_icon, ImageOptions.getImageOptions(0));
        // The description is filled in only when the flag equals 1; otherwise tv_gift_desc keeps
        // the text the layout gives it.
        if (bgc.getIsShowCardDesc() == 1) {
            tv_gift_desc.setText(bgc.getCardDesc());
        }

        // The count starts at 0, so minus is shown disabled from the outset.
        tv_gift_num.setText("0");
        iv_gift_delete.setImageResource(R.mipmap.car_picture_reduce_disabled_pic);
        // With no gold at all, plus starts disabled. A positive balance below the price is caught
        // by the else branch on the first plus click instead.
        if (totalGold <= 0) {
            iv_gift_add.setImageResource(R.mipmap.car_picture_plus_disabled_pic);
        }

        // Both action buttons start grey with colour5 text, matching a count of 0; they switch to
        // the active look only once the count rises.
        tv_for_myself.setBackgroundResource(R.drawable.circle_color6_radius20);
        tv_send_other.setBackgroundResource(R.drawable.circle_color6_radius20);
        tv_send_other.setTextColor(context.getResources().getColor(R.color.color5));
        tv_for_myself.setTextColor(context.getResources().getColor(R.color.color5));

        iv_gift_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_52-10");
                // Every handler parses the count back from this label, so the label must only ever
                // hold a plain integer.
                int maxNum = Integer.parseInt(tv_gift_num.getText().toString().trim());
                // maxNum now holds the proposed count. Example: with price 30, totalGold 100 and
                // count 2, it becomes 3, and the check below passes because 90 <= 100, so the
                // label shows 3.
                maxNum++;
                //如果购买总价不超过拥有的金币且该礼品的价格不超过拥有的金币，那么计数就加1
                if (bgc.getPrice() * maxNum <= totalGold && bgc.getPrice() <= totalGold) {
                    tv_gift_num.setText(maxNum + "");
                    tv_for_myself.setBackgroundResource(R.drawable.circle_color1_radius20);
                    tv_send_other.setBackgroundResource(R.drawable.circle_color17_radius20);
                    tv_send_other.setTextColor(context.getResources().getColor(R.color.color3));
                    tv_for_myself.setTextColor(context.getResources().getColor(R.color.color7));
                    if (maxNum > 0) {
                        iv_gift_delete.setImageResource(R.mipmap.car_picture_reduce_pic);
                    }
                } else {
                    // A rejected click leaves the count unchanged and only greys the plus image.
                    iv_gift_add.setImageResource(R.mipmap.car_picture_plus_disabled_pic);
                }
                // Looks one step ahead. Continuing the example, maxNum 4 costs 120 > 100, so plus
                // is greyed now rather than after a failed click. With a price of 0 both checks
                // always pass and plus is never greyed.
                maxNum++;
                if (maxNum * bgc.getPrice() > totalGold) {
                    iv_gift_add.setImageResource(R.mipmap.car_picture_plus_disabled_pic);
                }
            }
        });
        iv_gift_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiClient.logUserAction("SNS_APP_52-11");
                int num = Integer.parseInt(tv_gift_num.getText().toString().trim());
                // At 0 the click does nothing, so the count never goes negative.
                if (num > 0) {
                    //再次可以点击
                    num--;
                    tv_gift_num.setText(num + "");
                    // Re-enables plus if one more than the new count is affordable. Example: price
                    // 30, totalGold 100, count 3 drops to 2, and 3 * 30 = 90 <= 100 turns plus
                    // back on.
                    if ((num + 1) * bgc.getPrice() <= totalGold) {
                        iv_gift_add.setImageResource(R.mipmap.car_picture_plus_pic);
                    }
                    // Back at 0, the minus image and both action buttons return to their grey
                    // starting look.
                    if (num <= 0) {
                        iv_gift_delete.setImageResource(R.mipmap.car_picture_reduce_disabled_pic);
                        tv_for_myself.setBackgroundResource(R.drawable.circle_color6_radius20);
                        tv_send_other.setBackgroundResource(R.drawable.circle_color6_radius20);
                        tv_send_other.setBackgroundResource(R.drawable.circle_color6_radius20);
                        tv_send_other.setTextColor(context.getResources().getColor(R.color.color5));
                        tv_for_myself.setTextColor(context.getResources().getColor(R.color.color5));
                    }

                }
            }
        });

        tv_send_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither action button calls dismiss here; each only reports the card and the
                // current count.
                int num = Integer.parseInt(tv_gift_num.getText().toString().trim());
                // A count of 0 is ignored, so the callback never receives a count below 1.
                if (num > 0) {
                    callBack.onCardToOther(bgc, num);
                }
            }
        });
        tv_for_myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(tv_gift_num.getText().toString().trim());
                if (num > 0) {
                    callBack.onCardForMyself(bgc, num);
                }
            }
        });


        this.setContentView(mDialogView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的动画效果
        this.setAnimationStyle(R.style.PopupWindow_Animation_Alpha);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

        this.setSoftInputMode(INPUT_METHOD_NEEDED);
        // Replaces the mode set on the line above, leaving only adjust-resize in effect.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the release point's y, in mDialogView coordinates, with pop_layout's
                // top edge, so only a release above the panel dismisses.
                int top = mDialogView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        GiftPopup.this.dismiss();
                    }
                }
                // Returning true from ACTION_DOWN onward is what lets ACTION_UP reach this
                // listener.
                return true;
            }
        });

    }

}
