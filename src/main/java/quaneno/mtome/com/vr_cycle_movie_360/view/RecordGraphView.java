/*
 * Draws a monthly bar chart of daily exercise minutes, one bar per RecordData entry taken from the
 * hosting ExerciseActivity, with a dashed goal line and a label showing the goal minutes.
 * onMeasure stores the view size in mWidth and mHeight, and onDraw reads those fields, rebuilds
 * its paints, finds the largest daily time and then either calls drawBarLine or prints a no-data
 * message. drawBarLine scales each bar against maxExerTime and colours it by whether it reaches
 * goalExerTime. The view must sit inside an ExerciseActivity, and its application context must be
 * a DataApplication, because both are cast.
 */
package quaneno.mtome.com.vr_cycle_movie_360.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import quaneno.mtome.com.vr_cycle_movie_360.activity.ExerciseActivity;
import quaneno.mtome.com.vr_cycle_movie_360.controller.DataApplication;
import quaneno.mtome.com.vr_cycle_movie_360.data.RecordData;

public class RecordGraphView extends View {

    private static int mBarcolorSuccess=Color.parseColor("#32a1fc");//bar color
    /**
     * Fill for days whose time is above zero but below the goal.
     */
    private static int mBarcolorFail =    Color.parseColor("#7c7c7c");//bar color

    private ExerciseActivity activity;

    private Context mContext;//context

    //view width and height
    private float mWidth;
    /**
     * Set only in onMeasure; every position and text size below is a fraction of these two values.
     */
    private float mHeight;

    //paint color
    private Paint linePaint;
    private Paint barPaint;
    private Paint barPaintFail;
    private Paint lineTextPaint;
    private Paint linePaintsNoneData;

    //dataApplication
    private DataApplication mAppData;

    //bar data
    private ArrayList<RecordData> mMonthData;

    //Exercise Time with minute unit
    private int maxExerTime;//Maximum Exercise Time
    /**
     * Level time string divided by 60 with integer division, e.g. "1800" gives 30 and "1799" gives
     * 29.
     */
    private int goalExerTime;//Goal Exercise Time


    public RecordGraphView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Throws ClassCastException if the application class is not DataApplication.
        mAppData=(DataApplication)mContext.getApplicationContext();
    }

    public RecordGraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAppData=(DataApplication)mContext.getApplicationContext();
    }

    public RecordGraphView(Context context) {
        super(context);
        mContext = context;
        mAppData=(DataApplication)mContext.getApplicationContext();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on every draw so that changed month data or a changed user level is picked up.
        maxExerTime=0;
        goalExerTime=0;

        //get monthly data
        activity= (ExerciseActivity)mContext;
        // The context must be an ExerciseActivity; the list is fetched again on every draw.
        mMonthData=activity.getMonthData();
        // parseInt throws NumberFormatException if the stored level time is not an integer string.
        goalExerTime=Integer.parseInt(mAppData.getExerciseLevelTime(mAppData.getUserExerciseLevel()))/60;

        //paint
        linePaint=null;
        linePaintsNoneData = new Paint();
        linePaintsNoneData.setColor(Color.GRAY);
        // Message text is 7% of the view height.
        linePaintsNoneData.setTextSize((float)(mHeight*0.07));

        //get max exercise time
        for(int i=0;i<mMonthData.size();i++){
            // Stays 0 for an empty list or when every day is 0, which leads to the no-data
            // message.
            if(maxExerTime<mMonthData.get(i).getTime()) maxExerTime=mMonthData.get(i).getTime();
        }

        //set the dashed line
        DashPathEffect effects = new DashPathEffect(new float[] { 20, 3}, 1);
        // Dash pattern of 20 px drawn and 3 px gap, phase 1.
        linePaint=new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setPathEffect(effects);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.parseColor("#7c7c7c"));

        //set the bar
        barPaint=new Paint();
        barPaint.setStyle(Paint.Style.FILL);
        // The gradient runs over the full view height, so a bar's colour depends on its vertical
        // position, not on its length.
        Shader shader = new LinearGradient(0,
                0,
                0, getHeight(), Color.parseColor("#80cafa"), Color.parseColor("#6cd8d1"), Shader.TileMode.MIRROR);
        barPaint.setShader(shader);

        //set the bar for fail
        barPaintFail=new Paint();
        barPaintFail.setStyle(Paint.Style.FILL);
        barPaintFail.setColor(mBarcolorFail);

        //set the bar line text paint
        lineTextPaint=new Paint();
        lineTextPaint.setColor(Color.parseColor("#a5a5a5"));
        // A positive max selects the chart. A max below the goal becomes twice the goal so the
        // goal line sits halfway up, e.g. max 20 and goal 30 give a scale of 60. Otherwise the
        // message is centred horizontally at 45% of the height.
        lineTextPaint.setTextSize((float)(mHeight*0.05));

        //draw bar line and line
        if(maxExerTime>0){

            //if max is lower than goal time, set max as double of goal time
            if(maxExerTime<goalExerTime) maxExerTime=goalExerTime*2;

            //graph paint
            drawBarLine(canvas);
        //if there is no exercise data,  print message
        }
        else canvas.drawText("No exercise data available.",(mWidth/10f)*5f-linePaintsNoneData.measureText("No exercise data available.")/2, (float) (mHeight/10f*4.5),linePaintsNoneData);
    }

    /**
     * draw bar and line
     * */
    private void drawBarLine(Canvas canvas){

        // Prevents division by a zero size; onDraw only calls this method when the max is above 0,
        // which already implies a non-empty list.
        if(mMonthData.size()==0) return;

        //each bar location
        float next=(float)((mWidth/10f*9.5)/mMonthData.size());
        // A 5% left margin, then the remaining 95% of the width split into equal slots, e.g. width
        // 1000 and 31 days give slots of about 30.6 px.
        float left=(float)(mWidth/10f*0.5);
        float right=(float)(mWidth/10f*0.5+((mWidth/10f*9.5)/mMonthData.size()));
        // All bars stand on a baseline at 90% of the height; day labels sit below it at 96%.
        float bot=  (float)(mHeight/10f*9);

        // A fifth of the slot is cut from each side, so a bar fills the middle three fifths, e.g.
        // a 30.6 px slot gives a bar about 18.4 px wide.
        float barWidth=(right-left)/5;

        float top=0;
        float barLineTextX=0;

        // top maps time/max onto the band from 10% to 90% of the height: h/10 + 0.8h*(1 -
        // time/max), e.g. h 500, time 15 and max 60 give 50 + 400*0.75 = 350.
        for(int i=0;i<mMonthData.size();i++){

            //location of bar
            top=(float)((mHeight/10f)*8f/100*(100-((float)mMonthData.get(i).getTime()/maxExerTime)*100))+(float)(mHeight/10f);

            // Labels are centred on the slot by subtracting half their measured width.
            barLineTextX=(left+right)/2;

            //draw bar line
            if((i+1)%5==0){

                //Do not show day 30
                //when there are 31 data
                lineTextPaint.setColor(Color.GRAY);//set bar line text color

                // Day 30 is skipped only when there are 31 entries; in that case day 31 gets a
                // label from the last-day branch.
                if((i+1)!=30) {
                    canvas.drawText(Integer.toString(i + 1),
                            barLineTextX - lineTextPaint.measureText(String.valueOf(i+1)) / 2,
                            (float) (mHeight / 10f * 9.6),
                            lineTextPaint);
                }
                else if(mMonthData.size()!=31) {
                    canvas.drawText(Integer.toString(i + 1),
                            barLineTextX - lineTextPaint.measureText(String.valueOf(i+1)) / 2,
                            (float) (mHeight / 10f * 9.6),
                            lineTextPaint);
                }
            }
            //text for last date
            else if ((i+1)==mMonthData.size()){
                // Labels the final day when its number is not a multiple of 5.
                canvas.drawText(Integer.toString(i+1),
                        barLineTextX-lineTextPaint.measureText(String.valueOf(i+1))/2,
                        (float) (mHeight / 10f *9.6),
                        lineTextPaint);
            }

            // Zero-time days draw no bar; the else belongs to the inner if, so gray is used only
            // for non-zero times below the goal.
            if(mMonthData.get(i).getTime()!=0)
                //exercise time is larger than goal, normal bar is drawn
                if(mMonthData.get(i).getTime()>=goalExerTime)
                    canvas.drawRect(left+barWidth,top,right-barWidth,bot,barPaint);
                //exercise failed, darked bar is drawn
                else
                    canvas.drawRect(left+barWidth,top,right-barWidth,bot,barPaintFail);

            //next bar location(+next)
            left=right;
            // Shifts to the next slot; right grows by one slot width on each step.
            right+=next;
        }

        //draw the goal line
        //goal exercise time
        float goalIndic=(float)((mHeight/10f)*8f/100*(100-(float)goalExerTime/maxExerTime*100))+(float)(mHeight/10f);

        //draw goal line
        canvas.drawLine((float)(mWidth/10f*0.5),
                goalIndic,
                (float)(mWidth/10f*10),
                goalIndic,
                linePaint);

        //set goal time text background line
        Shader shader2 = new LinearGradient(0,0,0, getHeight(), Color.parseColor("#a5a5a5"), Color.parseColor("#a5a5a5"), Shader.TileMode.MIRROR);
        // The goal line uses the same height mapping as the bars and spans from 5% of the width to
        // the right edge. barPaint is switched to a flat gray for the label box; bars get the
        // gradient again on the next onDraw.
        barPaint.setShader(shader2);

        //draw goal time text background
        canvas.drawRoundRect(new RectF(  (float)(mWidth/10f*0.5),
                (float)(goalIndic-(float)(mHeight/10f*0.5)),
                (float)(mWidth/10f*2),
                (float)(goalIndic+(float)(mHeight/10f*0.5))),
                10,
                10,
                barPaint);

        //draw goal time
        //goal exercise time
        Paint goalPaint=new Paint();
        goalPaint.setColor(Color.parseColor("#ffffff"));
        // White text, centred at 12.5% of the width inside the box from 5% to 20%. The box spans
        // 5% of the height above and below the line, and the text baseline is 2.5% below it.
        goalPaint.setTextSize((float)(mHeight*0.08));

        canvas.drawText(String.valueOf(goalExerTime),
                (float)(mWidth/10f*1.25)-goalPaint.measureText(String.valueOf(goalExerTime))/2,
                (goalIndic+(float)(mHeight/10f*0.25)),goalPaint);
    }

    /**
     * set the size of view
     * */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only EXACTLY sets the size from the spec; AT_MOST keeps the value from an earlier pass,
        // or 0 if there was none.
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        switch (specModeWidth) {
            case MeasureSpec.UNSPECIFIED:
                mWidth = widthMeasureSpec;
                break;
            case MeasureSpec.AT_MOST://wrap_content
                break;
            case MeasureSpec.EXACTLY://match_parent , accurate
                mWidth = MeasureSpec.getSize(widthMeasureSpec);
                break;
        }
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        switch (specModeHeight) {
            case MeasureSpec.UNSPECIFIED:
                mHeight = heightMeasureSpec;
                break;
            case MeasureSpec.AT_MOST://wrap_content
                break;
            case MeasureSpec.EXACTLY:       //match_parent , accurate
                mHeight = MeasureSpec.getSize(heightMeasureSpec);
                break;
        }
        // The float size is truncated to int.
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }
}
