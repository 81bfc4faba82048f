/*
 * Stores and loads values in the default SharedPreferences, opened afresh from
 * PoleStarPointer.context on every call, so that context must be set before any use, including
 * memorikan's constructor. A star is spread over ten keys made from a prefix plus a suffix, and
 * get_star reads the same keys that save_star writes. Writes use commit, so each save has finished
 * when it returns.
 */
package mhe.polestarpointer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class setting {
    /**
     * Each field goes under pref_name plus a suffix: prefix "target_star0" gives keys such as
     * "target_star0_sekkei". Saving again under the same prefix overwrites all ten keys.
     */
    public static void save_star(String pref_name,star_data_c star){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        SharedPreferences.Editor editor = data.edit();
        editor.putString(pref_name+"_ID",star.ID);
        editor.putString(pref_name+"_name",star.name);
        editor.putInt(pref_name+"_type",star.type);
        editor.putFloat(pref_name+"_sekkei",star.sekkei);
        editor.putFloat(pref_name+"_sekii",star.sekii);
        editor.putFloat(pref_name+"_memorikan_sekkei",star.memorikan_sekkei);
        editor.putFloat(pref_name+"_memorikan_sekii",star.memorikan_sekii);
        editor.putFloat(pref_name+"_toukyuu",star.toukyuu);
        editor.putInt(pref_name+"_toukyuu_type",star.toukyuu_type);
        editor.putFloat(pref_name+"_area",star.area);
        editor.commit();
    }
    /**
     * One commit per call, so saving a list of N stars plus its count makes N+1 separate writes.
     */
    public static void save_int(String pref_name,int val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt(pref_name,val);
        editor.commit();
    }
    public static void save_long(String pref_name,long val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        SharedPreferences.Editor editor = data.edit();
        editor.putLong(pref_name,val);
        editor.commit();
    }
    public static void save_float(String pref_name,float val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        SharedPreferences.Editor editor = data.edit();
        editor.putFloat(pref_name,val);
        editor.commit();
    }
    public static void save_bool(String pref_name,boolean val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(pref_name,val);
        editor.commit();
    }
    public static int get_int(String pref_name,int initial_val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        return data.getInt(pref_name,initial_val);
    }
    /**
     * initial_val is an int widened to long here and to float in get_float, so these defaults can
     * only be whole numbers.
     */
    public static long get_long(String pref_name,int initial_val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        return data.getLong(pref_name,initial_val);
    }
    public static float get_float(String pref_name,int initial_val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        return data.getFloat(pref_name,initial_val);
    }
    public static boolean get_bool(String pref_name,boolean initial_val){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        return data.getBoolean(pref_name,initial_val);
    }
    /**
     * The ID key alone decides presence. A missing or empty ID returns null even when other keys
     * exist, so a star saved with an empty ID reads back as null. Other missing fields fall back
     * to "" or 0.
     */
    public static star_data_c get_star(String pref_name){
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(PoleStarPointer.context);
        star_data_c star=new star_data_c();
        star.ID=data.getString(pref_name+"_ID","");
        if(star.ID.length()>0){
            star.name=data.getString(pref_name+"_name","");
            star.type=data.getInt(pref_name+"_type",0);
            star.sekkei=data.getFloat(pref_name+"_sekkei",0);
            star.sekii=data.getFloat(pref_name+"_sekii",0);
            star.memorikan_sekkei=data.getFloat(pref_name+"_memorikan_sekkei",0);
            star.memorikan_sekii=data.getFloat(pref_name+"_memorikan_sekii",0);
            star.toukyuu=data.getFloat(pref_name+"_toukyuu",0);
            star.toukyuu_type=data.getInt(pref_name+"_toukyuu_type",0);
            star.area=data.getFloat(pref_name+"_area",0);
            return star;
        }
        return null;
    }
}
