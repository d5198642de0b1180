/*
 * Draws a background graph image and two markers, T and U, each placed by a moisture value on the
 * x axis and an oil value on the y axis, both on a 0 to 100 scale. The plot corners are fixed
 * pixel positions inside the background bitmap. setSize or setValue scales them by the ratio of
 * the view's layout size to the bitmap size and derives the pixel length of one value unit. onDraw
 * stretches the bitmap over the view, maps each stored pair through those corners and units, and
 * uses drawLineArrow for dashed guide arrows from a marker to the axes.
 */
package com.dratavo.code.analysisresult.linechart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dratavo.code.R;

public class LineChartView extends View {
    /**
     * Taken from the layout params rather than from the measured view size.
     */
    private int mWidth, mHeight;
    /**
     * Measurements on a 0 to 100 scale; -1 means no value, and onDraw skips a marker only when
     * both values of its pair are negative.
     */
    private int mMoistT = -1,mMoistU = -1,mOilT = -1,mOilU = -1;

    /**
     * Plot corners, first in bitmap pixels and in view pixels after scaling. Y grows downward, so
     * the bottom-left corner has the larger y.
     */
    private int mLeftBot[] = new int[] {58,341};		//bot-left
    private int mRightTop[] = new int[] {403,28};		//top-right
    private float mScaleX = 1, mScaleY = 1;
    private float mSumX = 346, mSumY = 311;
    private float mBorderPad = 26;
    /**
     * Pixels per value unit on each axis, that is, the plot span divided by 100. Both stay 0 until
     * setSize or setValue runs.
     */
    private float mUnitX = 0, mUnitY=0;

    private Bitmap bmpBG;
    private Bitmap bmpT1, bmpT2, bmpU1, bmpU2;

    private Paint paintBG, paintArrow, paintLine;

    public LineChartView(Context context, AttributeSet attrs) {
        super( context, attrs );

        // The background's own width and height are the reference that scaling divides by.
        bmpBG = BitmapFactory.decodeResource(getResources(), R.drawable.dm_pico_1280x800_graph);

        bmpT1 = BitmapFactory.decodeResource(getResources(), R.drawable.t_point_1);
        bmpT2 = BitmapFactory.decodeResource(getResources(), R.drawable.t_point_2);
        bmpU1 = BitmapFactory.decodeResource(getResources(), R.drawable.u_point_1);
        bmpU2 = BitmapFactory.decodeResource(getResources(), R.drawable.u_point_2);

        paintBG = new Paint();
        paintBG.setAntiAlias(true);
        paintBG.setFilterBitmap(true);
        paintBG.setDither(true);

        paintArrow = new Paint();
        paintArrow.setAntiAlias(true);
        paintArrow.setStyle(Paint.Style.FILL_AND_STROKE);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.FILL);
        paintLine.setStrokeWidth(3);
        // Dashed stroke with 3 px drawn and 2 px skipped.
        paintLine.setPathEffect(new DashPathEffect(new float[] { 3, 2 }, 0));
    }

    public void setSize(){

        mWidth = getLayoutParams().width;
        mHeight = getLayoutParams().height;

        mLeftBot = new int[] {58,341};		//bot-left
        mRightTop = new int[] {403,28};		//top-right
        mScaleX = 1;
        mScaleY = 1;
        // Plot span in bitmap pixels: 403 - 58 = 345 wide and 341 - 28 = 313 tall.
        mSumX = mRightTop[0] - mLeftBot[0];	//TopRight_x - BotLeft_x
        mSumY = mLeftBot[1] - mRightTop[1];	//BotLeft_y - TopRight_y
        mUnitX = 0;
        mUnitY=0;
        mBorderPad = 26;

        // update value
        mScaleX = (float) mWidth/(float)bmpBG.getWidth();
        mScaleY = (float) mHeight/(float)bmpBG.getHeight();

        // Example: an 800 px wide view over a 400 px bitmap gives mScaleX 2, so the left x of 58
        // becomes 116 and mUnitX = 690 / 100 = 6.9. The corner arrays hold ints, so each compound
        // multiply truncates; for example, 28 * 1.3 = 36.4 becomes 36.
        mLeftBot[0] *= mScaleX;
        mLeftBot[1] *= mScaleY;
        mRightTop[0] *= mScaleX;
        mRightTop[1] *= mScaleY;
        mSumX *= mScaleX;
        mSumY *= mScaleY;
        mUnitX = (float)mSumX/100f;
        mUnitY = (float)mSumY/100f;
        // The marker padding follows the horizontal scale only.
        mBorderPad*= mScaleX;

        invalidate();
    }

    public void setValue(int moistT, int moistU, int oilT, int oilU) {

        mMoistT = moistT;
        mMoistU = moistU;
        mOilT = oilT;
        mOilU = oilU;

        if(getLayoutParams().width>0)
            mWidth = getLayoutParams().width-300;
        // Match or wrap layout params are negative, so those sizes keep their earlier values. The
        // width branch above leaves out 300 px, the same offset onDraw uses.
        if(getLayoutParams().height>0)
            mHeight = getLayoutParams().height;

        // These corners differ from setSize's: before scaling, the span is 342 wide and 310 tall.
        mLeftBot = new int[] {61,338};		//bot-left
        mRightTop = new int[] {403,28};		//top-right
        mScaleX = 1;
        mScaleY = 1;
        mSumX = mRightTop[0] - mLeftBot[0];	//TopRight_x - BotLeft_x
        mSumY = mLeftBot[1] - mRightTop[1];	//BotLeft_y - TopRight_y
        mUnitX = 0;
        mUnitY=0;
        mBorderPad = 26;

        // update value
        mScaleX = (float) mWidth/(float)bmpBG.getWidth();
        mScaleY = (float) mHeight/(float)bmpBG.getHeight();

        mLeftBot[0] *= mScaleX;
        mLeftBot[1] *= mScaleY;
        mRightTop[0] *= mScaleX;
        mRightTop[1] *= mScaleY;
        mSumX *= mScaleX;
        mSumY *= mScaleY;
        mUnitX = (float)mSumX/100f;
        mUnitY = (float)mSumY/100f;
        mBorderPad*= mScaleX;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The background is stretched to this size, while the unit sizes set by setValue are not
        // recomputed here.
        mWidth = getLayoutParams().width-300;
        mHeight = getLayoutParams().height;

        Rect rectSrc, rectDst;
        //draw background
        if(bmpBG!=null){
            rectSrc = new Rect(0, 0, bmpBG.getWidth(), bmpBG.getHeight());
            rectDst = new Rect(0, 0, mWidth, mHeight);
            canvas.drawBitmap(bmpBG, rectSrc, rectDst, paintBG);
        }
        //draw t
        if(mMoistT>=0 || mOilT>=0){
            // If only one value of the pair is set, the other becomes 0, so the marker sits on an
            // axis. These writes stay in the fields for later draws.
            mMoistT = mMoistT<0?0:mMoistT;
            mOilT = mOilT<0?0:mOilT;
            //draw t point 2
            int x = (int)(mLeftBot[0] + mMoistT * mUnitX);		//moist to x
            // Moisture moves right from the left edge. Oil is subtracted from the plot height, so
            // 0 lands on the bottom edge and 100 on the top. Unscaled, oil 50 with mUnitY 3.1
            // gives y = 28 + 310 - 155 = 183.
            int y = (int)(mRightTop[1] + (mSumY -mOilT * mUnitY));	//oil to y
            rectSrc = new Rect(0,0, bmpT2.getWidth(), bmpT2.getHeight());
            // The marker side is the bitmap width, capped at twice the padding minus 4 when the
            // bitmap is wider. The square is centred on (x, y), so a side of 40 spans x - 20 to x
            // + 20.
            int w = (int)(bmpT2.getWidth()>(mBorderPad*2f)?((mBorderPad*2f)-4f):bmpT2.getWidth());
            int startX = x-w/2, startY = y-w/2, endX = startX+w, endY= startY+w;
            // Guide arrows appear only when both values are positive. At 180 degrees the arrow
            // points left and, with length moist * mUnitX, ends on the left axis. At 90 degrees
            // the rotation is clockwise on screen, so it points down and ends on the bottom axis.
            if(mMoistT>0 && mOilT>0){
                int tArrowColor = Color.rgb(248, 177, 25);
                drawLineArrow(canvas, tArrowColor, x, y,(float) (mMoistT*mUnitX),180);// draw one line!
                drawLineArrow(canvas, Color.rgb(248, 177, 25), x, y,(float) (mOilT*mUnitY),90);// draw one line!
            }

            // The marker is drawn after the arrows, so it covers their starting point.
            rectDst =  new Rect(startX, startY, endX, endY);
            canvas.drawBitmap(bmpT2, rectSrc, rectDst, paintBG);
        }
        //draw U
        if(mMoistU>=0 || mOilU>=0){
            // U follows the same steps as T, with its own bitmap and arrow colour.
            mMoistU = mMoistU<0?0:mMoistU;
            mOilU = mOilU<0?0:mOilU;
            //draw u point 1
            int x = (int)(mLeftBot[0] + mMoistU * mUnitX);		//moist to x
            int y = (int)(mRightTop[1] + (mSumY - mOilU * mUnitY));	//oil to y
            rectSrc = new Rect(0,0, bmpU1.getWidth(), bmpU1.getHeight());
            int w = (int)(bmpU1.getWidth()>(mBorderPad*2f)?((mBorderPad*2f)-4f):bmpU1.getWidth());
            int startX = x-w/2, startY = y-w/2, endX = startX+w, endY= startY+w;
            if(mMoistU>0 && mOilU>0){
                int uArrowColor =  Color.rgb(155, 187, 28);
                drawLineArrow(canvas, uArrowColor, x, y, (float)(mMoistU*mUnitX),180);
                drawLineArrow(canvas, Color.rgb(155, 187, 28), x, y, (float)(mOilU*mUnitY),90);
            }
            rectDst =  new Rect(startX, startY, endX, endY);
            canvas.drawBitmap(bmpU1, rectSrc, rectDst, paintBG);
        }
    }

    /**
     * Lays the arrow along +x from (xc, yc), then rotates it by degree around that point. A dashed
     * shaft runs for line_length - 15, and a filled triangle 15 long and 8 wide follows, with its
     * tip at line_length.
     */
    private void drawLineArrow(Canvas canvas, int color, float xc, float yc, float line_length, int degree) {
        canvas.save();
        paintLine.setColor(color);
        float pts[] = {xc,yc,xc+line_length-15,yc};
        Matrix matrix = new Matrix();
        matrix.postRotate(degree,xc,yc);
        matrix.mapPoints(pts);
        canvas.drawLines(pts, paintLine);

        paintArrow.setColor(color);
        float arrowPts[] = {xc+line_length-15, yc-4, xc+line_length, yc, xc+line_length-15, yc+4};
        matrix.reset();
        // The head gets the same rotation as the shaft, so it stays on the shaft's end.
        matrix.postRotate(degree,xc,yc);
        matrix.mapPoints(arrowPts);
        Path path = new Path();
        path.moveTo(arrowPts[0], arrowPts[1]);
        path.lineTo(arrowPts[2], arrowPts[3]);
        path.lineTo(arrowPts[4], arrowPts[5]);
        path.close();
        canvas.drawPath(path, paintArrow);
        canvas.restore();
    }
}
