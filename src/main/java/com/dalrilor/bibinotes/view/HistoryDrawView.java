/*
 * Renders handwriting strokes into an off-screen, display-sized bitmap and copies that bitmap to
 * the screen in onDraw. CreatePaint must run before any drawing, because it creates the paints,
 * the white bitmap and the canvas that drawIndBmpPoint, drawline, drawBmp and clear all draw on.
 * drawIndBmpPoint joins each incoming point to the previous one with a pressure-based width.
 * drawline maps coordinates through the matrix set by SetMatrix and draws only the segments that
 * UtilMethod.isLineCross accepts. Clear rebuilds everything in white, whereas clear erases the
 * bitmap to transparency.
 */
package com.dalrilor.bibinotes.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.DrawPointUtil;
import com.dalrilor.bibinotes.common.UtilMethod;
import com.dalrilor.bibinotes.model.PacageData;
import com.dalrilor.bibinotes.model.PointData;
import com.dalrilor.bibinotes.model.PointDoInter;
import com.dalrilor.bibinotes.model.TrackPoint;
import com.dalrilor.bibinotes.text.textfiledecode;

import java.util.List;

public class HistoryDrawView extends View {
	private boolean onDrawReady;
	private static final float BESSEL_COEFFICIENT = 0.5f;
	private static final String DEBUG = "DEBUG";
	private Path mPath;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint mDrawpaint,mDrawpainttemp;
	private Matrix initmarix = null; // 初始矩阵
	private Matrix matrix; // 手势缩放的矩阵
	private Matrix prevMatrix;
	private Context context;
	private ImageView.ScaleType mScaleType;
	private boolean imageRenderedAtLeastOnce;
	private int mFirstX = -1;
	private int mFirstY = -1;
	private int mSecondX = -1;
	private int mSecondY = -1;
	private TrackPoint mStart = null;
	private TrackPoint mEnd = null;
	private boolean isok = true;
	int number = 0;

	/**
	 * Previous point of the current stroke; null means the next point starts a new stroke.
	 */
	PointDoInter lastpdi;
	/**
	 * lastpoint, l_lastpoint and ll_lastpoint hold the last three points at or above the minimum
	 * pressure, newest first.
	 */
	PointDoInter lastpoint;
	PointDoInter ll_lastpoint;
	PointDoInter l_lastpoint;
	TrackPoint lasttrack;
	PointData lastpoint1;

	public List<PacageData> pacageData;
	
	public HistoryDrawView(Context context) {
		super(context);
	}

	public HistoryDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistoryDrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void SetMatrix(Matrix matrx) {
		// Keeps the previous matrix in prevMatrix before replacing it; drawline reads the new one.
		prevMatrix = matrix;
		matrix = matrx;
		float p[] = new float[9];
		matrix.getValues(p);
	}

	@Override
	protected void onDraw(Canvas rcanvas) {
		super.onDraw(rcanvas);
		onDrawReady = true;
		DebugUtil.showInfo("drawline ", " historydraw 444444");
		if (bitmap != null) {
			rcanvas.drawBitmap(bitmap, 0, 0, mDrawpaint);
		}
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int height = 0;

	public int width = 0;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Records the view's laid-out size, which is separate from the display-sized bitmap.
		height = h;
		width = w;
	}


	public void CreatePaint() {
		mDrawpaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		mDrawpaint.setStyle(Paint.Style.STROKE);
		mDrawpaint.setStrokeWidth(Constants.StrokeWidth);
		mDrawpaint.setColor(Color.BLACK);
		mDrawpaint.setAntiAlias(true);
		mDrawpaint.setStrokeJoin(Paint.Join.ROUND);
		mDrawpaint.setStrokeCap(Paint.Cap.ROUND);


		mDrawpainttemp = new Paint();
		mDrawpainttemp.setStyle(Paint.Style.STROKE);
		mDrawpainttemp.setStrokeWidth(Constants.StrokeWidth);
		mDrawpainttemp.setColor(Color.BLACK);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// The bitmap follows the display's full pixel size rather than the view's size, and it is
		// filled white below.
		bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas();
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(pfd);
		canvas.setBitmap(bitmap);
		canvas.drawColor(Color.WHITE);
		initmarix = new Matrix();
		mPath = new Path();
	}

	public void Clear() {
		CreatePaint();
		invalidate();
	}
	
	/**
	 * Reads the current view size, so both values are zero if this is called before layout.
	 */
	public void initBitmap() {
		float lwidth = this.getWidth();
		float lheight = this.getHeight();
		getResources().getDisplayMetrics();
		initBitmap(lwidth, lheight);
	}
	/**
	 * Stores the package list, erases the bitmap through clear and schedules a redraw.
	 */
	public void initBitmap(float lwidth, float lheight,List<PacageData> pd) {
		pacageData=pd;
		getResources().getDisplayMetrics();
		clear();
		invalidate();
	}
	public void initBitmap(float lwidth, float lheight) {
		getResources().getDisplayMetrics();
		clear();
		invalidate();
	}

	public void drawBmp(Bitmap bme) {
		if (bme != null && !bme.isRecycled()) {
			canvas.drawBitmap(bme, 0, 0, mDrawpaint);
			// Dropping lastpoint keeps the pressure history from continuing across the pasted
			// image.
			lastpoint = null;
		}
	}

	public void drawPoint() {
		canvas.drawPoint(0, 0, mDrawpaint);
	}

	public boolean drawIndBmpPoint(float page_width, float page_height, PointDoInter pd,int color,
			int pen_type, int penSize, int biji_width, int biji_height,boolean donext,float offsetx,float offsety) {
		// the finally style;
		float state_width = DrawPointUtil.getpenwidth_width(penSize);
		int DOT_LINE_PHYSICAL_LEN = Constants.StrokeDot;

		mDrawpaint.setColor(color);
		mDrawpaint.setStrokeWidth(state_width);

		// A dashed pen sets the dash effect; any other pen clears it.
		if (pen_type == Constants.PENTYPE_DOT) {
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] {
					DOT_LINE_PHYSICAL_LEN, DOT_LINE_PHYSICAL_LEN }, 0);
			mDrawpaint.setPathEffect(dashPathEffect);
		} else {
			mDrawpaint.setPathEffect(null);
		}

		// The first point of a stroke pairs with itself, drawing a zero-length line that the round
		// cap shows as a dot.
		if (lastpdi == null)
			lastpdi = pd;

		float lastxd = lastpdi.getX();
		float lastyd = lastpdi.getY();
		float ldx = pd.getX();
		float ldy = pd.getY();

		// This pressure-based width replaces the pen-size width set above, and it uses the
		// pressure of the segment's start point.
		float width1 = DrawPointUtil.getline_width(lastpdi.getPress(),
				penSize);
		mDrawpaint.setStrokeWidth(width1);

		canvas.drawLine(lastxd, lastyd, ldx, ldy, mDrawpaint);
		lastpdi = pd;
		// A point below MIN_PRESSURE_VALUE resets the three-point history, so only consecutive
		// pressed points stay linked.
		if (Constants.MIN_PRESSURE_VALUE <= pd.getPress()) {
			ll_lastpoint = l_lastpoint;
			l_lastpoint = lastpoint;
			lastpoint = pd;
			
		} else {
			ll_lastpoint = null;
			l_lastpoint = null;
			lastpoint = null;
		}
		// An end point also clears lastpdi, so the next point starts a fresh stroke instead of
		// joining this one.
		if (pd.isIsend()) {
			ll_lastpoint = null;
			l_lastpoint = null;
			lastpoint = null;
			lastpdi = null;
		}
		return true;
	}

	public void getMathix() {
	}

	/**
	 * @param old_x 開始坐標X
	 * @param old_y 開始坐標Y
	 * @param x	結束坐標X
	 * @param y 結束坐標Y
	 * @param width 線的寬度
	 * @param paint 畫筆
	 * @param paintFill 空心畫筆
	 */
	public void drawline(float old_x, float old_y, float x, float y,
			float width, Paint paint, Paint paintFill) {
		textfiledecode.textSpeedTime1(false," 888 ");
		// Without a matrix, the raw coordinates are drawn with the paint's current width.
		if (matrix == null) {
			canvas.drawLine(old_x, old_y, x, y, paint);
			DebugUtil.showInfo("drawline ", " historydraw 33333333"+old_x + "  " + old_y + "  " + x
					+ "  " + y);
			return;
		}
		float fm[] = new float[9];
		matrix.getValues(fm);

		float width1 = this.getWidth();
		float height1 = this.getHeight();
		float transX = fm[Matrix.MTRANS_X];
		float transY = fm[Matrix.MTRANS_Y];

		// Only the scale and translation entries are applied: with scale 2 and translation 10, x=5
		// maps to 5*2+10=20.
		float old_x1 = old_x * fm[Matrix.MSCALE_X] + transX;
		float x1 = x * fm[Matrix.MSCALE_X] + transX;
		float old_y1 = old_y * fm[Matrix.MSCALE_Y] + transY;
		float y1 = y * fm[Matrix.MSCALE_Y] + transY;
		boolean crosses = UtilMethod.isLineCross(old_x1, x1, old_y1, y1, width1, height1);
		if (crosses) {
			// Stroke width scales with the X scale, and the caller's paint keeps that new width
			// afterwards.
			width *= fm[Matrix.MSCALE_X];
			paint.setStrokeWidth(width);
			canvas.drawLine(old_x1, old_y1, x1, y1, paint);
		}
	}

	public void clear() {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// CLEAR mode wipes every pixel to transparent, unlike Clear, which starts again from
		// white.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		lastpoint = null;
	}
}
