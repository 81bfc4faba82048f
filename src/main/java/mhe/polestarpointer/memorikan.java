/*
 * Builds a screen where the user picks a reference star from the catalog, types two readings taken
 * while pointed at it, and keeps a list of target stars whose expected readings follow from their
 * coordinate offsets to the reference. The reference star and the target list are static. The
 * constructor loads them from setting, and kijyun_change and target_change write them back after
 * each edit. The constructor must run before make_memorikan, and make_memorikan must finish before
 * any handler fires, because the handlers use the views and adapter it creates. Catalog picks go
 * through select_star_catalog_diag, which fills star_data_c.search_star_list.
 */
package mhe.polestarpointer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class memorikan {
    /**
     * Reference star shared by every instance and by get_target_sekkei and get_target_sekii. Its
     * memorikan_sekkei and memorikan_sekii hold the readings typed for it. UI selections copy into
     * this object instead of replacing it.
     */
    static star_data_c kijyun_star = new star_data_c();
    /**
     * Targets in display order; entry N is persisted under the prefix "target_star"+N with the
     * count under "target_max".
     */
    static ArrayList<star_data_c> target_star = new ArrayList<>();
    LinearLayout root_li=null;
    TextView org_star_name=null;
    TextView TV_kijyun;
    TextView TV_kijyun2;
    EditText ET_sekkei;
    EditText ET_sekii;
    ListView LV_target;
    target_star_adapter target_star_ad;
    AlertDialog select_diag;
    /**
     * Modes passed as type to select_star_catalog_diag: set the reference, append a target, or
     * replace target num.
     */
    final int D_TYPE_set_kijyun=0;
    final int D_TYPE_add_target=1;
    final int D_TYPE_change_target=2;
    /**
     * Static and reset at the start of every kijyun_change, so it reflects only the latest attempt
     * to parse the two readings.
     */
    static boolean calc_error=false;
    /**
     * Clears target_star first, so a second construction does not append duplicates. The current
     * kijyun_star is kept when none is stored. Then target_max entries are read; any index whose
     * stored ID is missing or empty is skipped, and later stars move down one index.
     */
    memorikan(){
        int tar_s;
        star_data_c tmp_star;
        target_star.clear();
        tmp_star=setting.get_star("kijyun_star");
        if(tmp_star!=null){
            kijyun_star=tmp_star;
        }
        tar_s=setting.get_int("target_max",0);
        for(int loop0=0;loop0<tar_s;loop0++){
            tmp_star=setting.get_star("target_star"+loop0);
            if(tmp_star!=null){
                target_star.add(tmp_star);
            }
        }
    }
    /**
     * Expected reading is the reference reading shifted by the coordinate difference, wrapped to
     * [0,360). With reading 10, reference 100 and star 120: 10-(100-120) = 30. With star 50 the
     * result is -40, and since Java % keeps the sign, the next line turns it into 320.
     */
    static float get_target_sekkei(star_data_c star){
        float ret;
        ret=(kijyun_star.memorikan_sekkei-(kijyun_star.sekkei-star.sekkei))%360;
        if(ret<0)ret+=360;
        return ret;
    }
    /**
     * Same arithmetic on declination, also wrapped to [0,360), so a result of -5 is returned as
     * 355.
     */
    static float get_target_sekii(star_data_c star){
        float ret;
        ret=(kijyun_star.memorikan_sekii-(kijyun_star.sekii-star.sekii))%360;
        if(ret<0)ret+=360;
        return ret;
    }
    /**
     * Refreshes both reference labels, then parses the two edit fields into kijyun_star, so the
     * fields, not any copied star, decide the stored readings. If the first value parses and the
     * second fails, only the first is updated and calc_error stays true. The star is saved and the
     * list redrawn in either case.
     */
    void kijyun_change(){
        TV_kijyun.setText(kijyun_star.ID+" "+kijyun_star.name);
        TV_kijyun2.setText(" 赤経:"+star_data_c.change_do_h(kijyun_star.sekkei)+" 赤緯:"+star_data_c.change_do_DO(kijyun_star.sekii)+" 等級"+kijyun_star.getToukyuu());
        calc_error=false;
        try{
            kijyun_star.memorikan_sekkei=Float.parseFloat(ET_sekkei.getText().toString());
            kijyun_star.memorikan_sekii=Float.parseFloat(ET_sekii.getText().toString());
        }catch(Exception e){
            System.out.print("kijyun star edit text error"+e.toString());
            e.printStackTrace();
            calc_error=true;
        }
        setting.save_star("kijyun_star",kijyun_star);
        target_star_ad.notifyDataSetChanged();
        LV_target.invalidate();
    }
    /**
     * Redraws the list, then rewrites the count and every entry from index 0. Keys at indexes
     * beyond the new size keep their old values, but the constructor never reads past target_max.
     */
    void target_change(){
        target_star_ad.notifyDataSetChanged();
        LV_target.invalidate();
        setting.save_int("target_max",target_star.size());
        for(int loop0=0;loop0<target_star.size();loop0++){
            setting.save_star("target_star"+loop0,target_star.get(loop0));
        }
    }
    /**
     * Builds the screen into root_li, which is not attached to any parent here. Needs kijyun_star
     * already loaded by the constructor.
     */
    void make_memorikan(){
        root_li=new LinearLayout(PoleStarPointer.context);
        root_li.setOrientation(LinearLayout.VERTICAL);
        root_li.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        root_li.setBackgroundColor(Color.BLACK);
        LinearLayout kijyun_title_li=new LinearLayout(PoleStarPointer.context);
        kijyun_title_li.setOrientation(LinearLayout.HORIZONTAL);
        kijyun_title_li.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        kijyun_title_li.setBackgroundColor(Color.BLACK);
        // final so the Enter handlers can hand focus back to this heading. It is made focusable in
        // touch mode near the end, so the edit fields do not keep focus.
        final TextView tv=new TextView(PoleStarPointer.context);
        tv.setTextColor(Color.RED);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,tv.getTextSize()*1.3f);
        tv.setText("■基準星　");
        org_star_name=new TextView(PoleStarPointer.context);
        final Button select_kijyun=new Button(PoleStarPointer.context);
        select_kijyun.setTextColor(Color.RED);
        select_kijyun.setText("選択");
        select_kijyun.setBackgroundResource(R.drawable.border);
        // Height is 1.5 times this button's text size in pixels; the add button below reuses the
        // same text size, so both buttons get equal height.
        select_kijyun.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(select_kijyun.getTextSize()*1.5f)));
        select_kijyun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_star_catalog_diag("基準星選択",null,D_TYPE_set_kijyun,0);
            }
        });
        kijyun_title_li.addView(tv);
        kijyun_title_li.addView(select_kijyun);
        TV_kijyun=new TextView(PoleStarPointer.context);
        TV_kijyun.setTextColor(Color.RED);
        TV_kijyun2=new TextView(PoleStarPointer.context);
        TV_kijyun2.setTextColor(Color.RED);
        LinearLayout kijyun=new LinearLayout(PoleStarPointer.context);
        kijyun.setOrientation(LinearLayout.HORIZONTAL);
        kijyun.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        kijyun.setBackgroundColor(Color.BLACK);
        TextView tv1=new TextView(PoleStarPointer.context);
        tv1.setTextColor(Color.RED);
        tv1.setText("目盛環読み 赤経軸:");
        TextView tv2=new TextView(PoleStarPointer.context);
        tv2.setTextColor(Color.RED);
        tv2.setText("° 赤緯軸:");
        TextView tv3=new TextView(PoleStarPointer.context);
        tv3.setTextColor(Color.RED);
        tv3.setText("°");
        ET_sekkei=new EditText(PoleStarPointer.context);
        ET_sekkei.setTextColor(Color.RED);
        ET_sekkei.setBackgroundColor(Color.argb(255,50,0,0));
        ET_sekkei.setMaxLines(1);
        // On key-down Enter, hides the keyboard, applies both readings via kijyun_change and moves
        // focus to the heading. Returning true consumes Enter so no newline is inserted; other
        // keys pass through.
        ET_sekkei.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        PoleStarPointer.inputMethodManager.hideSoftInputFromWindow(ET_sekkei.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                        kijyun_change();
                        tv.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        ET_sekii=new EditText(PoleStarPointer.context);
        ET_sekii.setTextColor(Color.RED);
        ET_sekii.setBackgroundColor(Color.argb(255,50,0,0));
        ET_sekii.setMaxLines(1);
        // Same handling as ET_sekkei: Enter in either field reparses both readings.
        ET_sekii.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        PoleStarPointer.inputMethodManager.hideSoftInputFromWindow(ET_sekii.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                        kijyun_change();
                        tv.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });
        kijyun.addView(tv1);
        kijyun.addView(ET_sekkei);
        kijyun.addView(tv2);
        kijyun.addView(ET_sekii);
        kijyun.addView(tv3);
        LinearLayout target_title_li=new LinearLayout(PoleStarPointer.context);
        target_title_li.setOrientation(LinearLayout.HORIZONTAL);
        target_title_li.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        target_title_li.setBackgroundColor(Color.BLACK);
        TextView target_tv=new TextView(PoleStarPointer.context);
        target_tv.setTextColor(Color.RED);
        target_tv.setText("■ターゲット星　");
        target_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,target_tv.getTextSize()*1.3f);
        Button target_select=new Button(PoleStarPointer.context);
        target_select.setTextColor(Color.RED);
        target_select.setText("追加");
        target_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_star_catalog_diag("ターゲット星追加",null,D_TYPE_add_target,0);
            }
        });
        target_select.setBackgroundResource(R.drawable.border);
        target_select.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(select_kijyun.getTextSize()*1.5f)));
        target_title_li.addView(target_tv);
        target_title_li.addView(target_select);
        LV_target=new ListView(PoleStarPointer.context);
        LV_target.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        target_star_ad=new target_star_adapter(PoleStarPointer.context,this);
        LV_target.setAdapter(target_star_ad);
        // A tap only records pos as the adapter's strong_pos and redraws; no star is changed or
        // saved.
        LV_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                target_star_ad.strong_pos=pos;
                target_star_ad.notifyDataSetChanged();
                LV_target.invalidate();
            }
        });
        // A long press offers three choices: delete this target, make it the reference, or cancel.
        // pos is captured when the dialog opens.
        LV_target.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(PoleStarPointer.context);
                alertDialog.setTitle("ターゲット星削除");
                alertDialog.setMessage(target_star.get(pos).ID+" "+target_star.get(pos).name+" を削除します");
                alertDialog.setNegativeButton("削除",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        // Removal shifts later targets down one index; target_change then saves
                        // the shorter list.
                        target_star.remove(pos);
                        target_change();
                    }
                });
                alertDialog.setNeutralButton("基準星にする",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                        // Copies all the target's values, its stored readings included, into
                        // kijyun_star. kijyun_change then overwrites those readings with the
                        // contents of the edit fields. The target stays in the list.
                        kijyun_star.copy(target_star.get(pos));
                        kijyun_change();
                    }
                });
                alertDialog.setPositiveButton("中止",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which){
                    }
                });
                alertDialog.show();
                // Returning true marks the long press as handled, so the tap listener is not also
                // called.
                return true;
            }
        });
        ColorDrawable separate_line_color=new ColorDrawable(PoleStarPointer.context.getResources().getColor(R.color.separate_line));
        LV_target.setDivider(separate_line_color);
        root_li.addView(kijyun_title_li);
        root_li.addView(TV_kijyun);
        root_li.addView(TV_kijyun2);
        root_li.addView(kijyun);
        root_li.addView(target_title_li);
        root_li.addView(LV_target);
        tv.setFocusableInTouchMode(true);
        tv.requestFocus();
        // Fields are filled from the stored readings before kijyun_change reads them back.
        // Otherwise parsing empty text throws and calc_error is set.
        ET_sekkei.setText(""+kijyun_star.memorikan_sekkei);
        ET_sekii.setText(""+kijyun_star.memorikan_sekii);
        // Runs last because it uses TV_kijyun, TV_kijyun2, target_star_ad and LV_target, all
        // created above.
        kijyun_change();
    }
    /**
     * type follows the D_TYPE_ constants; num is only used for D_TYPE_change_target, as the target
     * index to replace.
     */
    void select_star_catalog_diag(String title_text,String text,final int type,final int num){
        // Dialog with a title, a filter row and a list. A tapped position is used as an index into
        // star_data_c.search_star_list, so the adapter must stay built from that list as left by
        // the latest set_search_star call.
        final LinearLayout root=new LinearLayout(PoleStarPointer.context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams select_diag_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(select_diag_parms);
        root.setBackgroundColor(Color.BLACK);
        final ListView lv=new ListView(PoleStarPointer.context);
        LinearLayout.LayoutParams lv_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lv.setLayoutParams(lv_parms);
        lv.setDivider(new ColorDrawable(PoleStarPointer.context.getResources().getColor(R.color.separate_line)));
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // type and num are the values captured when the dialog opened.
                if(type==D_TYPE_set_kijyun) {
                    // Copies the catalog entry into kijyun_star, so the typed readings and a later
                    // 基準星にする never write into the catalog.
                    kijyun_star.copy(star_data_c.search_star_list.get(pos));
                    kijyun_change();
                }else if(type==D_TYPE_add_target){
                    // Stores the catalog object itself in target_star, not a copy.
                    target_star.add(star_data_c.search_star_list.get(pos));
                    target_change();
                }else{
                    target_star.set(num,star_data_c.search_star_list.get(pos));
                }
                // select_diag is assigned when the dialog is shown at the end of this method,
                // before any item can be tapped. Opening another dialog replaces it.
                select_diag.dismiss();
            }
        });
        TextView title=new TextView(PoleStarPointer.context);
        title.setBackgroundColor(Color.rgb(50,0,0));
        title.setText(title_text);
        title.setTextColor(Color.RED);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,title.getTextSize()*1.5f);
        LinearLayout filter_li=new LinearLayout(PoleStarPointer.context);
        filter_li.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams filter_li_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        filter_li.setLayoutParams(filter_li_parms);
        filter_li.setBackgroundColor(Color.BLACK);
        TextView filter_label=new TextView(PoleStarPointer.context);
        filter_label.setText("フィルター:");
        filter_label.setTextColor(Color.RED);
        final EditText filter=new EditText(PoleStarPointer.context);
        filter.setTextColor(Color.RED);
        filter.setMaxLines(1);
        // Enter and the apply button do the same thing. Each reruns set_search_star with the
        // filter text and attaches a fresh star_adapter, so rows and click indices follow the new
        // search_star_list.
        filter.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction()==KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        PoleStarPointer.inputMethodManager.hideSoftInputFromWindow(filter.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                        star_data_c.set_search_star(filter.getText().toString());
                        lv.setAdapter(new star_adapter(PoleStarPointer.context));
                        lv.invalidate();
                        System.out.println("data num:"+star_data_c.search_star_list.size());
                        return true;
                    }
                }
                return false;
            }
        });
        LinearLayout.LayoutParams filter_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,1);
        filter.setLayoutParams(filter_parms);
        final Button apply=new Button(PoleStarPointer.context);
        apply.setText("絞り込み");
        apply.setTextColor(Color.RED);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoleStarPointer.inputMethodManager.hideSoftInputFromWindow(filter.getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
                star_data_c.set_search_star(filter.getText().toString());
                lv.setAdapter(new star_adapter(PoleStarPointer.context));
                lv.invalidate();
                System.out.println("data num:"+star_data_c.search_star_list.size());
            }
        });
        apply.setBackgroundResource(R.drawable.border);
        LinearLayout.LayoutParams ly_parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(apply.getTextSize()*1.5f));
        apply.setLayoutParams(ly_parms);
        filter_li.addView(filter_label);
        filter_li.addView(filter);
        filter_li.addView(apply);
        // Starts with an empty filter so the list is filled before the dialog appears.
        star_data_c.set_search_star("");
        lv.setAdapter(new star_adapter(PoleStarPointer.context));
        lv.invalidate();
        System.out.println("data num:"+star_data_c.search_star_list.size());
        root.addView(title);
        root.addView(filter_li);
        root.addView(lv);
        // text goes to setMessage; both callers here pass null.
        select_diag=new AlertDialog.Builder(PoleStarPointer.context).setView(root).setMessage(text).show();
    }
}
