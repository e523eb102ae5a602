/*
 * Draws a five-axis radar chart of credit sub-scores with the overall score in the middle, plus a
 * tappable icon and title at the tip of each axis. onSizeChanged derives the centre and the web
 * radius. Every drawing step then maps an axis index and a fraction of that radius to a point
 * through computePoint. drawIcons records each icon's rectangle in hitRects, and onTouchEvent
 * tests a released touch against those rectangles to report the tapped axis to the
 * ItemClickListener. setScores replaces the data and schedules a redraw.
 */
package com.fenvetix.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvetix.ui.R;
import com.fenvetix.ui.common.Dimension;

/**
 * 绘制信用评分，以蜘蛛网形式体现评分情况
 * 
 */
public class CreditScoreView extends View {

	private int itemCount = 5; // 5个数据项
	private Paint linePaint; // 画蜘蛛网的笔
	private Paint gradientPaint; // 画评分渐变区域的笔
	private Paint scorePaint; // 画评估分值的笔
	private Paint labelPaint; // ICON和Title的画笔
	private Paint backPaint; // 背景的画笔
	/**
	 * 2π/5, i.e. 72 degrees between neighbouring axes.
	 */
	private float angleStep = (float) (Math.PI * 2 / itemCount); // 每个单元的角度
	private int score; // 评估分值

	// ICON、Title的资源ID
	private int[] titleResIds = { R.string.title_Performance, R.string.title_CreditRecord,
			R.string.title_Society, R.string.title_Trans, R.string.title_degree };
	private int[] iconResIds = { R.drawable.ic_performance, R.drawable.ic_history,
			R.drawable.ic_contacts, R.drawable.ic_trans, R.drawable.ic_identity };

	/**
	 * 五个纬度的评分数据
	 */
	private int[] scores = new int[] { 660, 760, 650, 540, 820 };

    private float maxScore = 850; // 最高评分

	private float radius; // 单位半径
	private int centerX; // 网格最中心点
	private int centerY;

	/**
	 * Converted once at construction and added to the radius when placing icons and titles.
	 */
	private int labelOffset = Dimension.dipToPx(15.0F, getContext());// ICON、Title与蜘蛛网之间的偏移量
	private int gradientStartColor = Color.parseColor("#842aa8c4");// 渐变开始颜色
	private int gradientEndColor = Color.parseColor("#122aa8c4");// 渐变结束颜色

	// 文字大小
	private int titleTextSize = 27;
	private int labelTextSize = 14;

	private RectF[] hitRects = new RectF[5]; // 每个ICON和Title的区域
	private ItemClickListener itemClickListener;// 单项点击接口

	public CreditScoreView(Context context) {
		this(context, null);
	}

	public CreditScoreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CreditScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/**
	 * 初始化所有画笔，设置样式
	 */
	private void initPaints() {
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth((float) 0.3);
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Style.STROKE);

		gradientPaint = new Paint();
		gradientPaint.setAntiAlias(true);
		// The gradient's centre and radius come from a fixed 300dp box at construction, not from
		// the measured size.
		float scoreRadius = 0.25F * Dimension.dipToPx(300f, getContext());
		float scoreCenter = 0.5F * Dimension.dipToPx(300f, getContext());
		RadialGradient radialGrad = new RadialGradient(scoreCenter, scoreCenter, scoreRadius,
				gradientStartColor, gradientEndColor, TileMode.CLAMP);
		gradientPaint.setShader(radialGrad);
		gradientPaint.setStyle(Style.FILL_AND_STROKE);

		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setTextSize(Dimension.dipToPx(titleTextSize, getContext()));
		scorePaint.setColor(Color.WHITE);
		scorePaint.setTextAlign(Align.CENTER);
		scorePaint.setStyle(Style.FILL);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(Dimension.dipToPx(labelTextSize, getContext()));
		labelPaint.setColor(Color.parseColor("#BABEC8"));
		labelPaint.setStyle(Style.FILL);

		backPaint = new Paint();
		backPaint.setAntiAlias(true);
	}

	/**
	 * 根据尺寸计算半径和中心点
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer division happens before the float scale: w 600, h 400 gives 400 / 2 = 200, times
		// 0.5 = a 100 px radius, centred at (300, 200).
		radius = Math.min(h, w) / 2 * 0.5f;
		centerX = w / 2;
		centerY = h / 2;
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 重写画整个图形，一次画各种元素
	 */
	@Override
	public void draw(Canvas canvas) {
		// Later steps paint over earlier ones, so the filled score area covers the web lines and
		// the icons sit on top.
		super.draw(canvas);
		// 以中心为圆心，画整个蜘蛛网
		drawOutline(canvas);
		// 画每个Item与中心连接的线
		drawSpokes(canvas);
		// 根据评分数据画评分覆盖区域
		drawScorePolygon(canvas);
		// 画中心评估值
		drawScoreValue(canvas);
		// 画每个Item上的Title，留出ICON的空间
		drawLabels(canvas);
		// 画每个Item上的ICON
		drawIcons(canvas);
	}

	/**
	 * setter评分数据
	 */
	public final void setScores(int[] scores, int score) {
		// Exactly five values are copied, so the array must hold at least five or arraycopy
		// throws; extra entries are ignored.
		System.arraycopy(scores, 0, this.scores, 0, 5);
		this.score = score;
		postInvalidate();
	}

	/**
	 * 绘制整个网格
	 */
	private void drawOutline(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < itemCount; i++) {
			if (i == 0) {
				// Points are joined in index order 0 to 4 and closed, giving the pentagon outline
				// at full radius.
				path.moveTo(this.getVertexPoint(i).x, this.getVertexPoint(i).y);
			} else {
				path.lineTo(this.getVertexPoint(i).x, this.getVertexPoint(i).y);
			}
		}
		path.close();
		canvas.drawPath(path, linePaint);
	}

	/**
	 * 画网格与中心点之间的连线
	 */
	private void drawSpokes(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < itemCount; i++) {
			path.reset();
			// 计算出点
			path.moveTo(centerX, centerY);
			path.lineTo(getVertexPoint(i).x, getVertexPoint(i).y);
			canvas.drawPath(path, linePaint);
		}
	}

	/**
	 * 画评分覆盖区域
	 */
	private void drawScorePolygon(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < itemCount; i++) {
			// Fraction of the radius for this axis: 660 / 850 ≈ 0.776 puts the vertex about 78% of
			// the way out; scores above 850 go past the outline.
			float AVG = scores[i] / maxScore; // 百分比
			// 计算出点
			int x = computePoint(i, 0, AVG).x;
			int y = computePoint(i, 0, AVG).y;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		// 画线
		gradientPaint.setStyle(Style.STROKE);
		canvas.drawPath(path, gradientPaint);
		// 画渐变内部的区域
		gradientPaint.setStyle(Style.FILL_AND_STROKE);
		canvas.drawPath(path, gradientPaint);
	}

	/**
	 * 画评分数字
	 */
	private void drawScoreValue(Canvas canvas) {
		String text = score + "";
		// The baseline is dropped by a third of the text size so the number sits roughly centred
		// on the middle point.
		canvas.drawText(text, centerX, centerY + Dimension.dipToPx(titleTextSize, getContext()) / 3,
				scorePaint);
	}

	/**
	 * 画Title
	 */
	private void drawLabels(Canvas canvas) {
		for (int i = 0; i < itemCount; i++) {
			// 计算Title位置
			int x = computePoint(i, labelOffset, 1).x;
			int y = computePoint(i, labelOffset, 1).y;
			// 获得Icon的高度像素
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResIds[i]);
			int bitmapHeight = bitmap.getHeight();
			// 获取文字的宽度像素
			float destWidth = labelPaint.measureText(getResources().getString(titleResIds[i]));
			// Text starts at the axis point. The left-hand axes 2 and 3 shift left by the text
			// width so the text ends there, the top axis 4 is centred, and the lower axes 1 and 2
			// drop by half the icon height.
			if (i == 1) {
				y += bitmapHeight / 2;
			} else if (i == 2) {
				x -= destWidth;
				y += bitmapHeight / 2;
			} else if (i == 3) {
				x -= destWidth;
			} else if (i == 4) {
				x -= (destWidth / 2);
			}
			// 画文字
			canvas.drawText(getResources().getString(titleResIds[i]), x, y, labelPaint);
		}
	}

	/**
	 * 画Icon
	 */
	private void drawIcons(Canvas canvas) {
		for (int i = 0; i < itemCount; i++) {
			// 计算Icon中心位置
			int x = computePoint(i, labelOffset, 1).x;
			int y = computePoint(i, labelOffset, 1).y;
			// 加载Icon资源，并且设置大小；
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResIds[i]);
			int bitmapWidth = Dimension.dipToPx(25.0F, getContext());
			int bitmapHeight = Dimension.dipToPx(25.0F, getContext());
			float destWidth = labelPaint.measureText(getResources().getString(titleResIds[i]));
			// Each branch puts the icon above its title. Right-side axes centre it over text that
			// starts at the point, left-side axes centre it over text that ends at the point, and
			// the top axis centres it on the point itself.
			if (i == 0) {
				x += (destWidth - bitmapWidth) / 2;
				y -= getTextHeight(labelPaint) + bitmapHeight;
			} else if (i == 1) {
				x += (destWidth - bitmapWidth) / 2;
				y -= getTextHeight(labelPaint) + bitmapHeight / 2;
			} else if (i == 2) {
				x -= (destWidth - bitmapWidth) / 2 + bitmapWidth;
				y -= getTextHeight(labelPaint) + bitmapHeight / 2;
			} else if (i == 3) {
				x -= (destWidth - bitmapWidth) / 2 + bitmapWidth;
				y -= getTextHeight(labelPaint) + bitmapHeight;
			} else if (i == 4) {
				x -= bitmapWidth / 2;
				y -= getTextHeight(labelPaint) + bitmapHeight;
			}
			// 封装一个ICON、Title点击区域
			hitRects[i] = new RectF(x, y, x + bitmapHeight, y + bitmapHeight);
			// 画ICON
			canvas.drawBitmap(bitmap, null, hitRects[i], labelPaint);
		}
	}

	/**
	 * 计算顶点坐标
	 * 
	 * @param position
	 *            第几个点，0为第一个
	 */
	private Point getVertexPoint(int position) {
		return computePoint(position, 0, 1);
	}

	/**
	 * 计算顶点坐标
	 * 
	 * @param position
	 *            第几个点，0为第一个
	 * @param offset
	 *            偏移量
	 * @param avage
	 *            百分比
	 * @return 顶点坐标
	 */
	private Point computePoint(int position, int offset, float avage) {
		int x = 0, y = 0;
		// Axis 4 points straight up, axes 0 and 3 sit 72 degrees either side of it, and axes 1 and
		// 2 sit 36 degrees either side of straight down. With centre (300, 200), radius 100 and
		// full fraction, axis 0 lands at about (395, 169), axis 1 at (358, 280) and axis 4 at
		// (300, 100).
		if (position == 0) {
			x = (int) (centerX + (radius + offset) * Math.sin(angleStep) * avage);
			y = (int) (centerY - (radius + offset) * Math.cos(angleStep) * avage);
		} else if (position == 1) {
			x = (int) (centerX + (radius + offset) * Math.sin(angleStep / 2) * avage);
			y = (int) (centerY + (radius + offset) * Math.cos(angleStep / 2) * avage);
		} else if (position == 2) {
			x = (int) (centerX - (radius + offset) * Math.sin(angleStep / 2) * avage);
			y = (int) (centerY + (radius + offset) * Math.cos(angleStep / 2) * avage);
		} else if (position == 3) {
			x = (int) (centerX - (radius + offset) * Math.sin(angleStep) * avage);
			y = (int) (centerY - (radius + offset) * Math.cos(angleStep) * avage);
		} else if (position == 4) {
			x = centerX;
			y = (int) (centerY - (radius + offset) * avage);
		}
		return new Point(x, y);
	}

	/**
	 * 根据画笔获取字体高度
	 */
	private static int getTextHeight(Paint p) {
		Paint.FontMetrics fm = p.getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height of the paint's font.
		return (int) (fm.descent - fm.ascent);
	}

	/**
	 * 重写触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the up event is acted on. Returning true for every event keeps the view receiving
		// the gesture through to ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP: {
			int i = hitTestItem(event.getX(), event.getY());
			// hitTestItem returns -1 when nothing is hit, and this range check filters that out.
			if (i < 5 && i >= 0) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(i);
				}
			}
			break;
		}
		}
		return true;
	}

	public final void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 判断某点坐标在哪个Item上面
	 */
	private int hitTestItem(float x, float y) {
		// 如果在某个区域内，返回第几个区域
		int hitIndex = -1;
		int[] imageViewResIds = iconResIds;
		for (int i = 0, len = imageViewResIds.length; i < len; i++) {
			// Rectangles come from the last drawIcons pass. Each is widened by 50 px on every
			// side, and the first match in index order wins.
			RectF rectF = hitRects[i];
			if (x < rectF.right + 50 && x > rectF.left - 50 && y < rectF.bottom + 50
					&& y > rectF.top - 50) {
				// 被点中了哪一个
				hitIndex = i;
				break;
			}
		}
		return hitIndex;
	}

    /**
     * 单项的点击回调接口
     */
    public interface ItemClickListener {
        public void onItemClick(int flag);
    }
}
