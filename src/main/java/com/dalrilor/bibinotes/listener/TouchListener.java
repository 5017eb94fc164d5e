/*
 * Turns raw touch events on a canvas view into pan, pinch-zoom, page-turn, single-tap and
 * double-tap actions. It edits a transform matrix and pushes it to the CanvasFrame after every
 * event. onTouch snapshots the frame's matrix on finger down, and each move rebuilds the working
 * matrix from that snapshot plus a translation or scale measured from the gesture start, clamped
 * by the bound and scale checks. A horizontal drag stuck at an edge scrolls the frame or, past 400
 * pixels, asks the callback to change page. Finger up runs the view's click listener for small
 * movements and feeds quick taps into a counter that a delayed runnable turns into callback code 1
 * or a double-tap zoom. The matrices, the tap counter and the touch flags are static, so all
 * instances share them.
 */
package com.dalrilor.bibinotes.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.iface.CommonInterface;
import com.dalrilor.bibinotes.view.CanvasFrame;

import java.lang.reflect.Field;

public class TouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Window in milliseconds after the first quick tap during which further taps still count
     * toward a double tap.
     */
    public final int MAX_DOUBLE_CLICK_INTERVAL  = 400;
    /**
     * A finger up arriving this many milliseconds or more after finger down is never treated as a
     * tap.
     */
    public final int MAX_SINGLE_CLICK_INTERVAL  = 200;
    /**
     * A double tap resets the view once both axis scales reach this value; below it, a double tap
     * zooms in.
     */
    public final float MAX_SCALEX=3;//放大最大倍数

    //手势模式
    private int mode = 0;//初始化模式
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private PointF startPoint = new PointF();
    public static Matrix matrix = new Matrix();
    /**
     * Each move restarts from this snapshot, so offsets and ratios measured from the gesture start
     * are not applied twice.
     */
    public static Matrix currentMatrix = new Matrix();
    private float startDis;
    private PointF midPoint;
    /** 点击次数 */
    public static int mIsWaitDoubleClick = 0;
    private float mMaxScaleRank = 4;
    private float mMaxScale = 1.0F;
    /**
     * Overwritten by the frame's own scale on the first finger down, so the starting zoom becomes
     * the floor.
     */
    private float mMinScale = 0.21774194F;
    boolean isGetmMinScale = false;//获取最小缩放
    /**
     * Centering during a pinch needs three flags: this one (set by checkFitScale when the scale is
     * clamped at the floor), isMinScale2 (the rounded scale equals 1 on both axes) and isMinScale3
     * (the current pinch is shrinking).
     */
    private boolean isMinScale = false;//缩放到最小比例时置位
    private boolean isMinScale2 = false;//最小缩放在双指缩放时候用到
    private boolean isMinScale3 = false;//最小缩放在双指缩放时候用到
    private boolean isscan = false;//是否有存放缩放
    // 创建一个GestureDetector类成员
    private GestureDetector gd;

    /**
     * 显示区域宽高与图片的原始宽高
     */
    int imgWidth;
    int imgHeight;
    /**
     * Multiplied by the matrix scale, this gives the displayed content size that the bound and
     * centering checks compare with imgWidth and imgHeight.
     */
    int intrinsicWidth;
    int intrinsicHeight;

    CanvasFrame canvasFrame;

    /**
     * Start time of the current press, used at finger up to measure tap duration.
     */
    long frame_click_time =0;
    /**
     * Set when a second finger touches and cleared at finger up, so a gesture that used two
     * fingers never counts as a tap.
     */
    boolean is_pointer_down = false;

    /**
     * Compared with the scale rounded down to 6 decimals to set isMinScale2.
     */
    double minScaleX;

    double minScaleY;

    CommonInterface touchcallback;


    boolean mIsWaitUpEvent = false;

    /**
     * Half of this canvas size is both the pivot and the target point of the double-tap zoom.
     */
    int c_width = 0 ;
    int c_height = 0 ;

    /**
     * Leaves touchcallback, c_width and c_height unset and does not reset the shared matrices;
     * mMaxScale stays 1 until the first finger down calls setmMaxScaleRank.
     */
    public TouchListener(CanvasFrame canvasFrame,int imgWidth,int imgHeight,int intrinsicWidth,int intrinsicHeight){
        this.canvasFrame = canvasFrame;
        minScaleX=1;
        minScaleY=1;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight= intrinsicHeight;
        gd = new GestureDetector(this);
    }

    public TouchListener(CanvasFrame canvasFrame,int imgWidth,int imgHeight,int intrinsicWidth,int intrinsicHeight,int c_width,int c_height, CommonInterface touchcallback){
        this.canvasFrame = canvasFrame;
        minScaleX=1;
        minScaleY=1;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.intrinsicWidth = intrinsicWidth;
        this.intrinsicHeight= intrinsicHeight;
        this.touchcallback = touchcallback;
        this.c_width = c_width ;
        this.c_height = c_height ;
        // Resets the static matrices for every instance before the first gesture.
        initMatrix();
        // canvasFrame.bDrawl must already exist, since the maximum scale is read from it here.
        setmMaxScaleRank();

        gd = new GestureDetector(this);

    }


    /**
     * mMaxScale is mMaxScaleRank times the drawing's scale; a drawing scale of 0.5 gives a ceiling
     * of 2.0.
     */
    public void setmMaxScaleRank(){
        float scale = canvasFrame.bDrawl.getScale();
        this.mMaxScale =  mMaxScaleRank * scale;

        DebugUtil.showInfo("this.mMaxScale ", " this.mMaxScale "+this.mMaxScale);
    }
    /**
     * 根据事件相应的处理图片的缩放或移动
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Masking strips the pointer index bits, so second-finger down and up arrive as
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        int event_action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (event_action) {

            case MotionEvent.ACTION_DOWN:
                isscan=false;
                frame_click_time = System.currentTimeMillis();
                istounch = true;
                isdowntounch = true;
                mode = MODE_DRAG;
                currentMatrix.set(canvasFrame.getMatrix());
                startPoint.set(event.getX(), event.getY());
                // The working matrix also starts from the snapshot, so a finger up without moves
                // keeps the frame's current transform.
                matrix.set(currentMatrix);
                //获取最小缩放
                if(!isGetmMinScale){
                    float[] values = new float[9];
                    matrix.getValues(values);
                    mMinScale = values[Matrix.MSCALE_X];
                    setmMaxScaleRank();
                    isGetmMinScale=true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                is_pointer_down = true;
                isdowntounch = true;
                istounch = true;
                mode = MODE_ZOOM;
                startDis = distance(event);
                // Fingers closer than 10 pixels give an unreliable ratio, so the pivot and
                // snapshot are taken only beyond that distance.
                if (startDis > 10f) {
                    midPoint = mid(event);
                    currentMatrix.set(canvasFrame.getMatrix());
                }
                break;

            case MotionEvent.ACTION_MOVE:

                istounch = true;
                if (mode == MODE_DRAG) {//单指
                    float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
                    float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
                    float fx = startPoint.x;
                    DebugUtil.showInfo("ACTION_MOVE ", " ACTION_MOVE@@@ "+startPoint.x+" "+startPoint.y+" "+dx+" "+dy);

                    matrix.set(currentMatrix);
                    float[] values = new float[9];
                    matrix.getValues(values);

                    // Example with imgWidth 1000, intrinsicWidth 800 and scale 2: the content is
                    // 1600 wide, so translation must stay in [-600, 0]; from -100, a drag of 200
                    // is cut to 100.
                    float boundDx = checkDxBound(values, dx);
                    float boundDy = checkDyBound(values, dy);
                    matrix.postTranslate(boundDx, boundDy);

                    // 横向已到边界时翻页或滚动
                    if(boundDx==0){
                        if (dx>0&&canvasFrame.getPage_index()<0){
                            if(dx>400)
                                touchcallback.callback(2);
                            break;
                        }else if (dx<0&&canvasFrame.getPage_index()>0||dx<0&&canvasFrame.getPage_index()<-1){
                            if(dx<-400)
                                touchcallback.callback(3);
                            break;
                        }
                        DebugUtil.showInfo("mDrawpainttemp ", "scrollTo#### "+dx);
                        canvasFrame.scroller(-(int)dx);

                    }
                } else if (mode == MODE_ZOOM) {//双指缩放
                    float endDis = distance(event); // 结束距离

                    if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10

                        // Ratio against the pinch start: fingers 200 px apart at the start and 300
                        // px apart now give 1.5, applied to the snapshot rather than to the
                        // previous move's result.
                        float scale = endDis / startDis;// 得到缩放倍数
                        matrix.set(currentMatrix);
                        if (scale>=1){
                            isMinScale3=false;
                        }else {
                            isMinScale3=true;
                        }
                        float[] values = new float[9];
                        matrix.getValues(values);
                        // 缩放比例
                        scale = checkFitScale(scale, values);
                        matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        matrix.getValues(values);

                        // Rounding down to 6 decimals removes tiny float excess, so a scale of
                        // 1.0000004 compares equal to minScaleX.
                        double dx = Math.floor((values[Matrix.MSCALE_X])*1000000)/1000000;//取6位精度


                        double dy = Math.floor((values[Matrix.MSCALE_Y])*1000000)/1000000;//取6位精度

/*                    值	                含义
	1.000000	没有动
	x<1.000000	向内缩小
	x>1.000000	向外放大*/
                        if (dx==minScaleX&&dy==minScaleY)
                            isMinScale2=true;
                        // 如果图片小于屏幕大小，则居中显示
                        if(isMinScale&&isMinScale2&&isMinScale3){
                            matrix.getValues(values);
                            makeImgCenter(values);
                        }

                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                DebugUtil.showInfo("touchcallback ","initbitmapAsyn ACTION_UP");

                // isMinScale2 is cleared only after a gesture that met all three centering flags;
                // the other two are always cleared.
                if(isMinScale&&isMinScale2&&isMinScale3) {
                    isMinScale2 = false;
                }
                isMinScale=false;
                isMinScale3 = false;

                //点击事件
                if (Math.abs(event.getX() - startPoint.x) < 10
                        && Math.abs(event.getY() - startPoint.y) < 10) {

                    // Runs only when the finger moved under 10 px on both axes. onTouch always
                    // returns true, so the view skips its own click handling; the click listener
                    // is read from the view's internal fields by reflection and called directly.
                    // If any lookup fails, the exception is dropped and no click is delivered.
                    try {
                        //反射调用点击监听
                        Field secField = View.class.getDeclaredField("mListenerInfo");
                        secField.setAccessible(true);
                        Object secObject = secField.get(v);
                        secField = secObject.getClass().getDeclaredField("mOnClickListener");
                        secField.setAccessible(true);
                        secObject =secField.get(secObject);
                        if (secObject != null && secObject instanceof View.OnClickListener) {
                            ((View.OnClickListener) secObject).onClick(v);
                        }
                    } catch (Exception e) {
                    }
                }
                canvasFrame.scrollrefresh();
                //判断拖动

                float dragdistance = event.getX() - startPoint.x;
                float[] values = new float[9];
                matrix.getValues(values);
                checkDxBound(values, dragdistance);

                DebugUtil.showInfo("touchcallback ","initbitmapAsyninittime  ACTION_UP  ");

                canvasFrame.initbitmapAsyn(false);

                DebugUtil.showInfo("touchcallback ","touchcallback11"+dragdistance+"  "+(System.currentTimeMillis() - frame_click_time)+"  "+is_pointer_down);
                /**
                 * 时间间隔小于200毫秒、横向移动在100以内且不是多指操作时，按单击处理
                 */
                if((System.currentTimeMillis() - frame_click_time)<MAX_SINGLE_CLICK_INTERVAL &&
                        ((0<=dragdistance &&  dragdistance<=100) || (0>=dragdistance&& dragdistance >=-100))
                        &&(!is_pointer_down
                        )){
                    DebugUtil.showInfo("touchcallback ","initbitmapAsyn ACTION_UP 11");



                    // Example: an up 150 ms after down with 60 px horizontal drift and no second
                    // finger is a tap; 250 ms or 120 px is not. The two range tests together
                    // accept -100 to 100.
                    onSingleClick((int)event.getX(), (int)event.getY());
                    istounch = false;

                }
                DebugUtil.showInfo("touchcallback ","initbitmapAsyn ACTION_UP 22");
                // Cleared on every finger up, whether or not it was a tap.
                isdowntounch = false;
                istounch = false;
                is_pointer_down = false;

                // 继续执行 ACTION_POINTER_UP 的处理


            case MotionEvent.ACTION_POINTER_UP:
                DebugUtil.showInfo(" touchaction ","ACTION_POINTER_UP ");

                // Also reached from ACTION_UP by fall-through, so every lift clears the mode and
                // moves the content back inside the view, or centres it if it is smaller.
                mode = 0;
                float[] values_1 = new float[9];
                matrix.getValues(values_1);
                makeImgCenter(values_1);
                istounch = false;

                break;
        }
        // Pushed after every event, including events that left the matrix unchanged.
        canvasFrame.setMatrix(matrix);

        float[] values = new float[9];
        matrix.getValues(values);
        // For a positive scale, this returns exactly 1.0 only when the current scale equals
        // mMinScale, so gd receives events only at the floor and outside a pinch. As a side effect
        // it sets isMinScale whenever the scale is under twice the floor.
        float scaleShow = checkFitScale(0.5f, values);
        if(scaleShow==1.0f&&mode!=MODE_ZOOM)

            gd.onTouchEvent(event);
        // Consuming every event keeps later moves and ups coming to this listener.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    /**
     * 单击手势
     * @param x
     * @param y
     */
    public void onSingleClick(int x, int y){

        DebugUtil.showInfo("ontoucheven ","initbitmapAsyn ACTION_UP onSingleClick 1122 "+mIsWaitDoubleClick);

        mIsWaitDoubleClick++;
        DebugUtil.showInfo("ontoucheven ","initbitmapAsyn ACTION_UP onSingleClick 1111 "+mIsWaitDoubleClick);
        // Only the first tap posts the timer; taps within the next 400 ms only raise the count.
        // Two taps 300 ms apart leave a count of 2, which makes a double tap.
        if (!mTimerHandler.hasCallbacks(mTimerForUpEvent)) {
            click_x = x;
            click_y = y;
            mTimerHandler.postDelayed(mTimerForUpEvent,
                    MAX_DOUBLE_CLICK_INTERVAL);
        }




    }

    /**
     * Replaces both shared matrices with identity matrices, which affects every instance.
     */
    public static void initMatrix(){
        currentMatrix = new Matrix();
        matrix = new Matrix();
    }

    int click_x;
    int click_y;
    /**
     * Touch up之后的处理
     */
    Handler mTimerHandler = new Handler();
    Runnable mTimerForUpEvent = new Runnable() {
        @Override
        public void run() {

            DebugUtil.showInfo("initbitmapAsyn",
                    "initbitmapAsyn ACTION_UP mTimerForUpEvent "+mIsWaitDoubleClick);

            // A count of exactly 1 is a single tap and sends callback code 1; a higher count is a
            // double tap. The count goes back to 0 in both cases.
            if (mIsWaitDoubleClick == 1) {
                mIsWaitDoubleClick =0 ;
                touchcallback.callback(1);
                DebugUtil.showInfo("ontoucheven ","ontucheven touchcallback ");
            }else if(mIsWaitDoubleClick > 1){
                onDoubleClick();
                mIsWaitDoubleClick = 0 ;
            }
        }
    };

    public void onDoubleClick(){

        // Zooms around the tap position that onSingleClick stored when it posted the timer.
        movetocenter(click_x,click_y);
    }

    /**
     * Set by any finger down and cleared at finger up; istounch is also cleared at pointer up and
     * after a single tap.
     */
    public static boolean isdowntounch = false;
    //是否正在触摸
    public static boolean istounch = false;

    public static boolean isdoublickclick = false;


    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        return false;
    }

    /**
     * 两根手指之间的距离
     *
     * @param event
     * @return
     */
    private float distance(MotionEvent event) {
        // Reads pointer indices 0 and 1, so the event must carry two pointers; it is called only
        // at second-finger down and in zoom mode.
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        /** 使用勾股定理返回两点之间的距离 */
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 两根手指的中心点
     *
     * @param event
     * @return
     */
    private PointF mid(MotionEvent event) {
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    /**
     * 当上下移动时，防止图片移动超出边界
     *
     * @param values
     * @param dy
     * @return
     */
    private float checkDyBound(float[] values, float dy) {
        // Vertical counterpart of checkDxBound: returns 0 when the content is shorter than the
        // view, and otherwise keeps the translation between -(content height − view height) and 0.
        float height = imgHeight;
        if (intrinsicHeight * values[Matrix.MSCALE_Y] < height)
            return 0;
        if (values[Matrix.MTRANS_Y] + dy > 0)
            dy = -values[Matrix.MTRANS_Y];
        else if (values[Matrix.MTRANS_Y] + dy < -(intrinsicHeight * values[Matrix.MSCALE_Y] - height))
            dy = -(intrinsicHeight * values[Matrix.MSCALE_Y] - height) - values[Matrix.MTRANS_Y];
        return dy;
    }

    /**
     * 当左右移动时，防止图片移动超出边界
     *
     * @param values
     * @param dx
     * @return
     */
    private float checkDxBound(float[] values, float dx) {
        // Continuing the 1600-wide example, from -100 a drag of -600 would reach -700, so it is
        // cut to -600 − (-100) = -500.
        float width = imgWidth;
        if (intrinsicWidth * values[Matrix.MSCALE_X] < width)
            return 0;
        if (values[Matrix.MTRANS_X] + dx > 0)
            dx = -values[Matrix.MTRANS_X];
        else if (values[Matrix.MTRANS_X] + dx < -(intrinsicWidth * values[Matrix.MSCALE_X] - width))
            dx = -(intrinsicWidth * values[Matrix.MSCALE_X] - width) - values[Matrix.MTRANS_X];
        return dx;
    }

    /**
     * 和当前矩阵对比，检验scale，使图像缩放后不会超出最大倍数
     *
     * @param scale
     * @param values
     * @return
     */
    private float checkFitScale(float scale, float[] values) {
        // Example: with mMaxScale 4, current scale 3 and a request of 2, the result 6 is too high,
        // so the scale becomes 4/3. With a floor of 0.2, current scale 0.3 and a request of 0.5,
        // the result 0.15 is too low, so the scale becomes about 0.667 and isMinScale is set.
        if (values[Matrix.MSCALE_X] * scale > mMaxScale)
            scale = mMaxScale / values[Matrix.MSCALE_X];
        if (values[Matrix.MSCALE_X] * scale < mMinScale) {
            scale = mMinScale / values[Matrix.MSCALE_X];
            isMinScale=true;
        }
        return scale;
    }


    /**
     * 使图片的中心总是和imgview的中心重合
     *
     * @param values
     */
    private void makeImgCenter(float[] values) {
        // Reads positions from the values snapshot but adds corrections to matrix. Example: view
        // width 1000, content 600, left edge at 50 gives a shift of 150, so the content spans 200
        // to 800. Content wider than the view is pinned so that no gap shows at either edge.
        float width = imgWidth;
        float height = imgHeight;
        float currentImgHeight = intrinsicHeight * values[Matrix.MSCALE_Y];
        float currentImgWidth = intrinsicWidth * values[Matrix.MSCALE_X];
        float dy = values[Matrix.MTRANS_Y];
        float dx = values[Matrix.MTRANS_X];
        float botDisparity = dy + currentImgHeight;
        float rightDisparity = dx + currentImgWidth;
        if (currentImgHeight < imgHeight)
            matrix.postTranslate(0, (height - currentImgHeight) / 2 - dy);
        if (currentImgWidth < imgWidth)
            matrix.postTranslate((width - currentImgWidth) / 2 - dx, 0);
        if (currentImgHeight >= imgHeight) {
            if (dy > 0)
                matrix.postTranslate(0, -dy);
            if (botDisparity < imgHeight)
                matrix.postTranslate(0, imgHeight - botDisparity);
        }
        if (currentImgWidth >= imgWidth) {
            if (dx > 0)
                matrix.postTranslate(-dx, 0);
            if (rightDisparity < imgWidth)
                matrix.postTranslate(imgWidth - rightDisparity, 0);
        }
    }

    public void movetocenter(int x,int y) {

        float[] values = new float[9];
        matrix.getValues(values);
        double dx = Math.floor((values[Matrix.MSCALE_X])*1000000)/1000000;//取6位精度
        double dy = Math.floor((values[Matrix.MSCALE_Y])*1000000)/1000000;//取6位精度
        if (dx>=MAX_SCALEX&&dy>=MAX_SCALEX) {

            //点击图片回复图片初始大小
            currentMatrix = new Matrix();
            matrix = new Matrix();
            canvasFrame.setMatrix(matrix);
            matrix.getValues(values);
            makeImgCenter(values);

        } else {//初始

            // Restores the snapshot from the last finger down; values still hold the matrix from
            // before the restore, so the 1.5 clamp uses the scale the user sees.
            matrix.set(currentMatrix);
            isMinScale3 = false;

            float scale = 1.5f;
            // 缩放比例（按重置前的矩阵数值计算）
            scale = checkFitScale(scale, values);
            // Integer division: a canvas width of 1081 gives a pivot at 540.
            matrix.postScale(scale, scale, c_width/2, c_height/2);

            matrix.getValues(values);

            // dx and dy here are the scales from before the zoom, not translations.
            if (dx==minScaleX&&dy==minScaleY)
                isMinScale2=true;


            if(isMinScale&&isMinScale2&&isMinScale3){
                matrix.getValues(values);
            }

            float dx1 = 0 ;
            float dy1 = 0 ;
            // Example: c_width 1080 and a tap at x 900 give dx1 = 540 − 900 = -360, moving the
            // tapped spot toward the centre before the bound check trims it.
            dx1 = c_width/2 - x;
            dy1 = c_height/2 - y;
            DebugUtil.showInfo("ACTION_MOVE ", " ACTION_MOVE@@@ on" +
                    "DoubleClick "+c_width/2+" "+c_height/2+" "+dx1+" "+dy1+"  "+dx);

            float[] values1 = new float[9];
            matrix.getValues(values1);
            dx1 = checkDxBound(values1, dx1);
            dy1 = checkDyBound(values1, dy1);
            matrix.postTranslate(dx1, dy1);

            canvasFrame.setMatrix(matrix);

        }

        values = new float[9];
        matrix.getValues(values);
        // The return value is discarded; only the side effect remains, setting isMinScale when the
        // new scale is under twice the floor.
        checkFitScale(0.5f, values);
        canvasFrame.initbitmapAsyn(false);
    }
}
