/*
 * Draws a polar-alignment dial: a red scale of spokes and 5° ticks, the pole star's current
 * position as a yellow dot on the inner circle, orientation labels, and status text with the
 * location and fix time. The activity sets its public fields. onDraw first fills in a location
 * through set_gps_point, turns the value from calcGreenwich.getGreenwich into an angle in hours,
 * then picks a scale pattern by r_pattern. Nothing is cached between draws, so every invalidate
 * recomputes the position from the current clock.
 */
package mhe.polestarpointer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;

public class PoleStarView extends View
{
    /**
     * Location used for the calculation; zero until the activity or set_gps_point sets it.
     */
    public double longitude = 0d    , latitude = 0d;
    /**
     * Receipt time of the last fix. Null means no fix is known, which triggers loading of saved
     * values and selects the "not acquired" text.
     */
    public Calendar  getGPStime = null;

    public boolean GPSEnable = false;
    public boolean touritu   = false;

    /**
     * Scale pattern index: 0 selects pattern_org, 1 selects pattern_eq5, and any other value draws
     * no scale.
     */
    public int  r_pattern = 0;

    public PoleStarView(Context context)
    {
        super(context);
    }

    /**
     * Acts only while getGPStime is null. A saved timestamp above zero restores the saved
     * coordinates and time, after which later calls do nothing. With no saved timestamp, the fixed
     * default coordinates replace the loaded ones and getGPStime stays null, so this repeats on
     * every draw and the status line still reports no fix.
     */
    void set_gps_point()
    {
        if(getGPStime == null)      //GPSが無い場合の対応
        {
            latitude = setting.get_float("latitude",0);
            longitude =setting.get_float("longitude",0);
            long tmp = setting.get_long("getGPStime",0);
            //過去にＧＰＳを受信していた場合
            if( tmp > 0 )
            {
                getGPStime = Calendar.getInstance();
                getGPStime.setTimeInMillis( tmp);
            }
            else    //それ以外は既定の位置
            {
                longitude = 137.491666817259;
                latitude  = 34.7758405122271;
            }
        }
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        set_gps_point();

        //基準時を求める
        Calendar stime = Calendar.getInstance();

        // The result is treated as hours: it is scaled by 2π/24 for the angle and by 360/24 for
        // the degrees shown.
        double ret = calcGreenwich.getGreenwich(stime,latitude,longitude,89.26,2.53);

        //倒立像の場合は12時間分回転させる
        double rad1 = ((touritu ? 12d : 0d) + ret) * Math.PI * 2d / 24d  ;
        // Adding π/2 puts 0 hours at the top, and with y negated below (screen y grows downward)
        // the angle runs counter-clockwise. For ret 0, cos is 0 and sin is -1, so the dot sits r
        // above the centre. For ret 6, rad1 is π and the dot is r left of centre. With touritu,
        // ret 6 becomes 18 and the dot moves to the right.
        rad1 += (Math.PI / 2d);

        double rad_cos  = Math.cos(rad1);
        double rad_sin = -Math.sin(rad1);


        Paint paint=new Paint();

        //画面サイズの取得
        int width  = canvas.getWidth();
        int height = canvas.getHeight();

        int w = width / 2, h2 = height / 2;
        // r is 80% of the smaller half-dimension so the outer circle at r/0.8 just fits. For
        // example, 1080×1920 gives w 540, h2 960, r 432 and p_r 4.
        int r = (int)(w > h2 ? h2 * 0.8f: w * 0.8f);

        //北極星点
        int p_r = r / 90;           //点の大きさ
        // p_r scales every stroke and text size; the floor of 2 keeps them visible on small
        // screens.
        if(p_r < 2)  p_r = 2;

        double polestar_co_x   = r * rad_cos;    //北極星の場所
        double polestar_co_y   = r * rad_sin;    //北極星の場所

        //背景クリア
        canvas.drawRGB(0,0,0);

        //アンチエイリアスを適用する
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(255,190,0,0));


        paint.setStyle(Paint.Style.STROKE);

        switch (r_pattern)
        {
            case 0:     //正常パターン
                pattern_org(canvas, paint, width, height, r, p_r);
                break;
            case 1:     //EQ5パターン
                pattern_eq5(canvas, paint, width, height, r, p_r);
                break;
            default:
                break;
        }

        // The patterns leave a dash effect and stroke style set, so these are reset before the
        // labels.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        float text_size = p_r * 17;
        paint.setTextSize(text_size );
        paint.setColor(Color.RED);
        float ue  = height / 2 -r;
        float sita= height / 2 +r;
        float left= width / 2 ;

        if(! touritu)
        {
            canvas.drawText("天", left+p_r*2, ue -paint.getTextSize() * 0.5f,paint);
            canvas.drawText("地", left+p_r*2, sita+paint.getTextSize() * 1.2f,paint);
        }
        else
        {
            ue   -= paint.getTextSize() * 1.2f;
            sita += paint.getTextSize() * 0.2f;

            //倒立像は反転して表示
            canvas.save();
            // Rotating 180° about the origin maps (x, y) to (-x, -y), so text anchored at negated
            // coordinates lands at (left - 2·p_r, ue) and (left - 2·p_r, sita), upside down.
            // Rotated glyphs extend left of and below their anchor, which is why ue was raised by
            // 1.2 text sizes and sita moved down only 0.2.
            canvas.rotate(180.0f);

            float p = -(left-p_r*2);

            canvas.drawText("地", p, -ue ,paint);
            canvas.drawText("天", p, -sita,paint);

            canvas.restore();
        }
        //北極星点
        paint.setColor(Color.YELLOW);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The dot centre is the screen centre plus the offset computed from rad1; it is drawn as a
        // yellow fill, then a white outline of width p_r.
        float polestar_x = (float)( w  + polestar_co_x );
        float polestar_y = (float)( h2 + polestar_co_y );
        canvas.drawCircle(polestar_x, polestar_y, p_r * 1.5f , paint);
        paint.setStrokeWidth(p_r);
        paint.setColor(Color.WHITE);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(polestar_x, polestar_y, p_r * 1.5f , paint);

        //緯度、経度、取得時間の表示
        paint.setTextSize(p_r * 10);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        float text_size2 = paint.getTextSize();
        float text_y = text_size2;
        paint.setStrokeWidth(p_r / 3f);
        if(getGPStime != null)
        {
            // Location to three decimals plus the fix receipt time; the month is shifted up from
            // Calendar's zero-based value.
            String text = "緯度:" + String.format("%1$.3f", latitude) + " , 経度:" + String.format("%1$.3f", longitude) + "　取得時間 " +
                          (getGPStime.get(Calendar.MONTH) + 1) + "月" +
                           getGPStime.get(Calendar.DAY_OF_MONTH) + "日" +
                           getGPStime.get(Calendar.HOUR_OF_DAY) + ":" + getGPStime.get(Calendar.MINUTE) + ":" + getGPStime.get(Calendar.SECOND);
            canvas.drawText(text, 0, text_y, paint);
            // Hour angle in degrees, ret × 15; for example, ret 2.5 prints 37.5°.
            text = "時角:" + String.format("%1$.1f", ret * 360 / 24) + "°";
            canvas.drawText(text, 0, text_size2 * 2.2f, paint);
        }
        else
        {
            // Without a fix, GPSEnable chooses between asking for permission and just reporting
            // that no location was obtained.
            if(!GPSEnable)
            {
                canvas.drawText("位置情報未取得：位置情報の取得を許可してください",0, text_y, paint);
            }
            else
            {
                canvas.drawText("位置情報未取得",0, text_y, paint);
            }
        }
        //レンズ入替え表示
        ue = text_size2 * 3.2f;

        paint.setTextSize(p_r * 15);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(0,ue,paint.getTextSize() * 3 , ue + paint.getTextSize() * 1.3f,paint);

        paint.setColor(Color.RED);
        if(touritu)
        {
            canvas.drawText("倒立像",0,ue + paint.getTextSize(), paint);
        }
        else
        {
            canvas.drawText("正立像",0,ue + paint.getTextSize(), paint);
        }
    }
    /**
     * Draws spokes every 15° from the centre to the outer circle, 5° ticks across the inner
     * circle, a red inner circle of radius r, a darker outer circle at r/0.8, and dashed axes
     * through the centre. It leaves the paint with a dash effect and dark red colour.
     */
    void pattern_org(Canvas canvas, Paint paint, int width, int height, int r, int p_r)
    {
        double rad_sin;
        double rad_cos;
        //細い目盛り
        paint.setStrokeWidth(p_r / 1.4f);
        // ix runs to 360 inclusive so the full circle is covered; the y term is negated to match
        // the dial's counter-clockwise layout.
        for (int ix = 0; ix <= 360; ix += 15)
        {
            double rad = ix * Math.PI / 180;
            rad_cos = Math.cos(rad);
            rad_sin = -Math.sin(rad);
            double start_x = r * rad_cos / 0.8;    //r * cos(rad) / 0.8;
            double start_y = r * rad_sin / 0.8;    //r * sin(rad) / 0.8;

            //中心から外側の円まで線を引く
            canvas.drawLine(width / 2, height / 2, (float) ( width  / 2 + start_x), (float) ( height / 2  + start_y), paint);
        }
        paint.setStrokeWidth((float) p_r / 2);
        for (int ix = 0; ix <= 360; ix += 5)
        {
            double rad = ix * Math.PI / 180d;
            rad_cos = Math.cos(rad);
            rad_sin = -Math.sin(rad);
            // Each tick spans r/1.05 to r/0.95, straddling the inner circle; with r 432 that is
            // about 411 to 455 pixels from the centre.
            double start_x =  r * rad_cos / 0.95;    //r * cos(rad)/ 0.95;
            double start_y =  r * rad_sin / 0.95;    //r * sin(rad)/ 0.95;
            double end_x   =  r * rad_cos / 1.05;
            double end_y   =  r * rad_sin / 1.05;

            canvas.drawLine((float) ( width  / 2 + end_x),   (float) ( height / 2  + end_y), (float) ( width  / 2 + start_x), (float) ( height / 2 + start_y), paint);
        }
        paint.setColor(Color.RED);

        //太い目盛り
        paint.setStrokeWidth(p_r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2, height / 2, r, paint);
        paint.setColor(Color.argb(255, 128, 0, 0));
        canvas.drawCircle(width / 2, height / 2, r / 0.8f, paint);

        //点線
        paint.setPathEffect(new DashPathEffect(new float[]{p_r, p_r}, 0));
        canvas.drawLine(0, height / 2   , width   , height / 2, paint);
        canvas.drawLine(width / 2, 0, width/2, height, paint);
    }
    /**
     * Same layout as pattern_org but with spokes every 30°, and it ends with the paint set to
     * bright red.
     */
    void pattern_eq5(Canvas canvas, Paint paint,int width, int height, int r, int p_r)
    {
        double rad_sin,rad_cos;
        //細い目盛り
        paint.setStrokeWidth(p_r / 1.4f);
        for (int ix = 0; ix <= 360; ix += 30)           //細かい目盛りを30°単位に設定
        {
            double rad = ix * Math.PI / 180;
            rad_cos = Math.cos(rad);
            rad_sin = -Math.sin(rad);
            double start_x = r * rad_cos / 0.8;    //r * cos(rad) / 0.8;
            double start_y = r * rad_sin / 0.8;    //r * sin(rad) / 0.8;

            //中心から外側の円まで線を引く
            canvas.drawLine(width / 2, height / 2, (float) ( width  / 2 + start_x), (float) ( height / 2  + start_y), paint);
        }
        paint.setStrokeWidth((float) p_r / 2);
        for (int ix = 0; ix <= 360; ix += 5)
        {
            double rad = ix * Math.PI / 180d;
            rad_cos = Math.cos(rad);
            rad_sin = -Math.sin(rad);

            double start_x =  r * rad_cos / 0.95;    //r * cos(rad)/ 0.95;
            double start_y =  r * rad_sin / 0.95;    //r * sin(rad)/ 0.95;
            double end_x   =  r * rad_cos / 1.05;
            double end_y   =  r * rad_sin / 1.05;


            canvas.drawLine((float) ( width  / 2 + end_x),   (float) ( height / 2  + end_y), (float) ( width  / 2 + start_x), (float) ( height / 2 + start_y), paint);
        }
        paint.setColor(Color.RED);

        //太い目盛り
        paint.setStrokeWidth(p_r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2, height / 2, r, paint);
        paint.setColor(Color.argb(255,128,0,0));
        canvas.drawCircle(width/2, height/2, r / 0.8f, paint);
        paint.setColor(Color.RED);
        //点線
        paint.setPathEffect(new DashPathEffect(new float[]{p_r, p_r}, 0));
        canvas.drawLine(0, height/2, width, height/2, paint);
        canvas.drawLine(width/2, 0, width/2, height, paint);
    }

}
