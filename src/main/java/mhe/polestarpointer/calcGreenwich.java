/*
 * Computes a star's hour angle from a date, time and longitude, then its azimuth and altitude from
 * that hour angle, latitude and declination. getGreenwich's result is the jikaku that getHoui
 * takes. The two methods share no state, and both print their intermediate values.
 */
package mhe.polestarpointer;

import java.util.Calendar;
import java.util.TimeZone;

public class calcGreenwich {
    /**
     * Sets the passed Calendar to UTC, and the caller's object keeps that change. tmp_keido is
     * longitude in degrees, east positive, turned into hours by /15 (135 gives 9). sekkei is
     * subtracted from an hour value, so it must be given in hours.
     */
    static double getGreenwich(Calendar calendar,double ido,double tmp_keido,double sekii,double sekkei){
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        double keido=tmp_keido/15;
        double year=calendar.get(Calendar.YEAR);
        double mon=calendar.get(Calendar.MONTH)+1;
        double day=calendar.get(Calendar.DAY_OF_MONTH);
        double hour=calendar.get(Calendar.HOUR_OF_DAY);
        double min=calendar.get(Calendar.MINUTE);
        double sec=calendar.get(Calendar.SECOND);
        double UT1 = (hour + min / 60 + sec/3600)*360/24;
        double JD = 0;
        // January and February count as months 11 and 12 of the year before, and the -0.5 gives 0h
        // UT. For 2000-01-01 this yields 2451544.5.
        if(mon>2){
            JD = (Math.floor(1461*(year+4800)/4)+ Math.floor(367*(mon-2)/12) - Math.floor(3* Math.floor((year+4900)/100)/4) +day-32075-0.5);
        }else{
            JD = (Math.floor(1461*(year+4799)/4)+ Math.floor(367*(mon+10)/12) - Math.floor(3* Math.floor((year+4899)/100)/4) +day-32075-0.5);
        }
        double T = (JD-2451545)/36525;
        // Sidereal angle at Greenwich in degrees: with T=0 and UT1=0 it is 100.460618375, or 6.697
        // hours below. Java % keeps the sign of the dividend, and h_angle is not wrapped into
        // 0..24.
        double GT_do = (36000.7700536083 * T + 100.460618375 + 0.000387933333333333 * T*T - 2.58333333333333e-08 * T*T*T +1.0027379094*UT1)%360;
        double GT_h = GT_do*24/360;
        double LGT_h = (GT_h + keido)%24;
        double h_angle=LGT_h-sekkei;
        System.out.println("year:"+year);
        System.out.println("mon:"+mon);
        System.out.println("day:"+day);
        System.out.println("hour:"+hour);
        System.out.println("min:"+min);
        System.out.println("sec:"+sec);
        System.out.println("緯度:"+ido);
        System.out.println("経度:"+keido);
        System.out.println("UT1:"+UT1);
        System.out.println("JD:"+JD);
        System.out.println("T:"+T);
        System.out.println("GT_do:"+GT_do);
        System.out.println("GT_h:"+GT_h);
        System.out.println("LGT_h:"+LGT_h);
        System.out.println("H:"+h_angle);
        return h_angle;
    }
    static star_point getHoui(double jikaku,double ido,double keido,double sekii,double sekkei){
        double phi=ido*Math.PI/180;
        double delta=sekii*Math.PI/180;
        double h=jikaku*Math.PI/12;
        System.out.println("jikaku"+jikaku+" sekii"+sekii+" sekkei"+sekkei+" ido"+ido+" keido"+keido);
        double cosh_sina = -Math.cos(delta)*Math.sin(h);
        double cosh_cosa = Math.cos(phi)*Math.sin(delta)-Math.sin(phi)*Math.cos(delta)*Math.cos(h);
        double sinh = Math.sin(phi)*Math.sin(delta)+Math.cos(phi)*Math.cos(delta)*Math.cos(h);
        double tmpa=Math.atan(cosh_sina/cosh_cosa)*180/Math.PI;
        // atan only spans -90..90, so the signs of the two products move a into [0,360). For
        // example, tmpa -30 with a positive cosine part gives 330.
        double a=0;
        if((cosh_sina>=0)&&(cosh_cosa>=0)){
            a=tmpa;
        }else if((cosh_sina>=0)&&(cosh_cosa<0)){
            a=tmpa+180;
        }else if((cosh_sina<0)&&(cosh_cosa<0)){
            a=tmpa+180;
        }else{
            a=360+tmpa;
        }
        System.out.print("cosh_sina"+cosh_sina+" cosh_cosa"+cosh_cosa+" sinh"+sinh+" tmpa"+tmpa);
        double h_rad=Math.atan(sinh/(cosh_cosa/Math.cos(a*Math.PI/180)));
        star_point ret=new star_point();
        ret.houi=a;
        ret.koudo=h_rad*180/Math.PI;
        return ret;
    }
}
