/*
 * Builds a fixed list of five picture rows for a RecyclerView, with every bitmap decoded and
 * composed once in the constructor and only handed out during binding. The constructor decodes the
 * resources and derives three width-capped thumbnails with scaleBitmap. It also chains
 * composeWithFrame into composeWithShadow to produce a framed bubble and a shadowed copy of it.
 * bindHolderView then picks one of those five prepared bitmaps by row position, so getItemCount
 * and the switch must stay in step. The composing helpers are static and depend only on their
 * arguments.
 */
package com.landeza.paipaicar.ui.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landeza.paipaicar.R;
import com.landeza.paipaicar.util.KeyboardUtil;

public class ChartAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * Decoded sources and the images derived from them; all are filled in the constructor and not
     * reassigned afterwards, so every bind reuses the same Bitmap objects.
     */
    Bitmap carPictureBg, otherBitmap;
    Bitmap bitmap20;
    Bitmap bitmap658;
    Bitmap bitmap270;
    Bitmap scaledCarPictureBg;
    Bitmap framedOtherBitmap;
    Bitmap shadowOtherBitmap;
    Bitmap thumbnail0;
    Bitmap thumbnail1;
    Bitmap thumbnail2;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolderView((HolderView) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderView(parent, viewType);
    }

    /**
     * All decoding and composing runs here, on the calling thread, once per adapter. The order
     * matters: scaledCarPictureBg feeds composeWithFrame, and its output feeds composeWithShadow.
     */
    public ChartAdapter(Context context) {
         this.otherBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.other);//原聊天框图
        this.context = context;
        this.carPictureBg = BitmapFactory.decodeResource(context.getResources(), R.mipmap.car_picture_bg);//底板图
        this.bitmap20 = BitmapFactory.decodeResource(context.getResources(), R.drawable._20_20);
        this.bitmap270 = BitmapFactory.decodeResource(context.getResources(), R.drawable._270_270);
        this.bitmap658 = BitmapFactory.decodeResource(context.getResources(), R.drawable._658_994);
        // Both scale factors come out as 1 here, so the base keeps its decoded size.
        this.scaledCarPictureBg = scaleBitmap(carPictureBg, carPictureBg.getWidth(), carPictureBg.getHeight());//底板图拉伸成目标大小
        this.framedOtherBitmap = composeWithFrame(otherBitmap, scaledCarPictureBg, 6);//原聊图底板合成
        // otherBitmap is reused as the nine-patch drawn behind the framed picture to form the
        // shadow.
        this.shadowOtherBitmap = composeWithShadow(otherBitmap, framedOtherBitmap);//阴影合成
        // Pictures wider than 270 px are shrunk to 270 wide, keeping the aspect ratio; e.g.
        // 1000x1500 gives height 1500*(270/1000)=405, truncated by the int cast. Pictures 270 px
        // wide or narrower are used as decoded, and only the width is tested, so a narrow but tall
        // picture keeps its height.
        if (bitmap20.getWidth() > 270) {
            int width = 270;
            int height = (int) ((float)bitmap20.getHeight() * ((float)width / (float)bitmap20.getWidth()));
            thumbnail0 = scaleBitmap(bitmap20, width, height);//原图源拉伸成目标图
        } else {
            this.thumbnail0 = this.bitmap20;//小于270*270直接赋值原图
        }
        // Same 270 px width cap as for thumbnail0.
        if (bitmap270.getWidth() > 270) {
            int width = 270;
            int height = (int) ((float)bitmap270.getHeight() * ((float)width / (float)bitmap270.getWidth()));
            thumbnail1 = scaleBitmap(bitmap270, width, height);//原图源拉伸成目标图
        } else {
            this.thumbnail1 = this.bitmap270;//小于270*270直接赋值原图
        }
        // Same 270 px width cap as for thumbnail0.
        if (bitmap658.getWidth() > 270) {
            int width = 270;
            int height = (int) ((float)bitmap658.getHeight() * ((float)width / (float)bitmap658.getWidth()));
            thumbnail2 = scaleBitmap(bitmap658, width, height);//原图源拉伸成目标图
        } else {
            this.thumbnail2 = this.bitmap658;//小于270*270直接赋值原图
        }
    }

    public HolderView createHolderView(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_chart, parent, false);
        return new HolderView(view);
    }

    public void bindHolderView(HolderView holder, int position) {
        // Every row is an image row, so each bind hides the text panel and shows the image panel,
        // including on recycled rows.
        holder.textPanel.setVisibility(View.GONE);
        holder.imagePanel.setVisibility(View.VISIBLE);
        // Positions 0 to 2 show the scaled pictures, 3 and 4 the framed and the shadowed bubble.
        switch (position){
            case 0:
                holder.carImage.setImageBitmap(thumbnail0);
                break;
            case 1:
                holder.carImage.setImageBitmap(thumbnail1);
                break;
            case 2:
                holder.carImage.setImageBitmap(thumbnail2);
                break;
            case 3:
                holder.carImage.setImageBitmap(framedOtherBitmap);
                break;
            case 4:
                holder.carImage.setImageBitmap(shadowOtherBitmap);
                break;
        }
    }

    @Override
    public int getItemCount() {

        // The count is fixed at 5, one row for each picture bindHolderView sets.
        return 5;
    }

    /**
     * @param frameDrawable  原聊天框 图
     * @param contentBitmap   底板图
     */
    public static Bitmap composeWithFrame(Bitmap frameDrawable, Bitmap contentBitmap, int padding){
        // The value returned by KeyboardUtil.dpToPx is added to both width and height, so the
        // output is the base picture plus that margin on the right and bottom; e.g. a 200x300 base
        // with a 12 px result gives a 212x312 bitmap.
        int paddingRight = KeyboardUtil.dpToPx(padding);
        Bitmap composedBitmap = Bitmap.createBitmap(contentBitmap.getWidth() + paddingRight , contentBitmap.getHeight()+paddingRight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        Paint content = new Paint();
        Rect contentRect = new Rect(0,0,contentBitmap.getWidth()+paddingRight,contentBitmap.getHeight()+paddingRight);
        Rect srcRegion = new Rect(0,0,contentBitmap.getWidth(),contentBitmap.getHeight());//srcRegion为底图原始尺寸
        content.setAntiAlias(true);
        // The frame is drawn first as a nine-patch stretched over the whole output, so it becomes
        // the destination for the blend that follows.
        NinePatch nine = new NinePatch(frameDrawable, frameDrawable.getNinePatchChunk(), null);
        nine.draw(canvas, contentRect);//在画布上绘制聊天框图（可拉伸成并图合成目标大小）
        // SRC_IN keeps the base picture only where the stretched frame already has alpha, which
        // clips the picture to the frame's shape. The base is stretched from its full size to the
        // padded rect.
        content.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(contentBitmap, srcRegion, contentRect, content);//在 rect 范围内绘制 bitmap
        return composedBitmap;
    }

    /**
     *
     * @param shadowBitmap 阴影
     * @param baseBitmap 基础图
     */
    public static Bitmap composeWithShadow(Bitmap shadowBitmap, Bitmap baseBitmap){
        // Unlike composeWithFrame, the 6 is added as raw pixels, with no dpToPx step.
        final int paddingRight=6;
        int width = baseBitmap.getWidth()+paddingRight;
        int height = baseBitmap.getHeight()+paddingRight;
        Bitmap composedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedBitmap);
        Paint content = new Paint();
        Rect contentRect = new Rect(0,0,width,height);
        // The base is drawn into the rectangle from (2,2) to its own width and height, so the
        // stretched shadow stays uncovered along the right and bottom margins of the larger
        // output.
        Rect dstRegion = new Rect(2,2,baseBitmap.getWidth(),baseBitmap.getHeight());
        content.setAntiAlias(true);
        NinePatch nine = new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null);
        nine.draw(canvas, contentRect);
        canvas.drawBitmap(baseBitmap, contentRect, dstRegion, content);
        return composedBitmap;
    }

    /**
     *
     * @param sourceBitmap  源Bitmap
     * @param newW  新图的宽
     * @param newH  新图的高
     * @return 源Bitmap拉伸完的新Bitmap对象
     */
    public static Bitmap scaleBitmap(Bitmap sourceBitmap, int newW, int newH) {
        // The matrix scales by newW/w and newH/h, so the result is newW x newH up to rounding;
        // e.g. 540x810 to 270x405 scales both axes by 0.5. The final true turns on filtering while
        // resampling.
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleW = ((float) newW) / w;
        float scaleH = ((float) newH) / h;
        matrix.postScale(scaleW, scaleH);
        return Bitmap.createBitmap(sourceBitmap, 0 ,0, w, h, matrix, true);
    }

    public class HolderView extends RecyclerView.ViewHolder{
        private ImageView carImage;
        private LinearLayout textPanel;
        private LinearLayout imagePanel;


        public HolderView(View view) {
            super(view);
            // The image view and the two panels are looked up once per inflated row, so binds
            // don't repeat findViewById.
            carImage = (ImageView)view.findViewById(R.id.iv_adapter_chat_other_img);
            textPanel = (LinearLayout) view.findViewById(R.id.ll_adpater_chart_other_ctx);
            imagePanel = (LinearLayout)view.findViewById(R.id.ll_adpater_chart_other_img);

        }
    }
}
