/*
 * Hosts one activity that switches among three full-screen layouts, chosen from the action bar and
 * remembered under the "select_view" key: the PoleStarView dial with a checkbox and spinner over
 * it, the memorikan object's root layout, and a plain red panel. Checkbox and spinner changes are
 * written straight into the dial's public fields, saved, and followed by invalidate so the dial
 * redraws. Location permission is requested on resume, and once it is held GPSStart registers this
 * activity for GPS fixes. Each fix is copied into the dial and saved. Between onResume and onPause
 * a Handler redraws the dial and refreshes the memorikan list every 15 seconds.
 */
package mhe.polestarpointer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class PoleStarPointer extends AppCompatActivity implements LocationListener
{
    /**
     * Dial view created in onCreate; the callbacks and timer below read and write its public
     * fields, so it must exist before onResume runs.
     */
    PoleStarView plv=null;

    /**
     * Drives the periodic redraw loop started in onResume; all its pending work is cleared in
     * onPause.
     */
    final Handler hdl = new Handler();

    /**
     * Set to this activity at the very start of onCreate, before the view and stored values are
     * read.
     */
    static PoleStarPointer context;
    static InputMethodManager inputMethodManager;
    LocationManager mLocationManager=null;
    /**
     * Set once the permission dialog has been shown from onResume, so a later resume after a
     * refusal does not ask again; nothing resets it while this instance lives.
     */
    boolean permission_asked = false;

    memorikan memv = null;

    LinearLayout lil_light = null;
    FrameLayout lil_plv = null;

    CheckBox plv_cb = null;
    Spinner  plv_spn = null;

    /**
     * Spinner labels; the selected index becomes PoleStarView.r_pattern, where 0 draws 15° spokes
     * and 1 draws 30° spokes.
     */
    private String[] spinnerItems = {"15°目盛","30°目盛(EQ-5)"};


    /**
     * These ids double as the stored "select_view" values, so onCreate and onOptionsItemSelected
     * must keep the same mapping.
     */
    final int MID_pointer    = 0;
    final int MID_memorikan  = 1;
    final int MID_light      = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        context=this;

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        plv = new PoleStarView(this);

        // Restore the saved orientation and scale pattern first, because the checkbox and spinner
        // are initialised from these fields.
        plv.touritu    = setting.get_bool("touritu", false);
        plv.r_pattern  = setting.get_int ("r_pattern", 0);   //赤道儀パターン


        //フレームレイアウトのparams パラメータ設定のため
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        //LinearLayout　にチェックボックスとスピナーをセットする
        LinearLayout rig_root_li = new LinearLayout(this);
        rig_root_li.setOrientation( LinearLayout.VERTICAL );
        rig_root_li.setLayoutParams(params);

        plv_cb = new CheckBox(this);
        plv_cb.setBackgroundColor(Color.GRAY);
        plv_cb.setText(" 倒立像　");
        TextView tv = new TextView(this);
        tv.setText(" ");

        // The checked state is set before the listener is attached, so restoring it does not write
        // the setting back.
        plv_cb.setChecked(plv.touritu);
        plv_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plv.touritu = isChecked;
                setting.save_bool("touritu",plv.touritu);
                plv.invalidate();

            }
        });

        plv_spn = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plv_spn.setAdapter(adapter);
        plv_spn.setBackgroundColor(Color.GRAY);
        plv_spn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The saved index must stay within the two spinnerItems entries.
        plv_spn.setSelection(plv.r_pattern);        //赤道儀パターン

        plv_spn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                plv.r_pattern = position;
                setting.save_int("r_pattern", plv.r_pattern);
                plv.invalidate();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The blank TextView pushes the controls down from the top-right corner.
        rig_root_li.addView(tv);
        rig_root_li.addView(plv_cb);
        rig_root_li.addView(plv_spn);



        //pointerの出力をセットする
        lil_plv = new FrameLayout(this);
        lil_plv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // The dial is added first and the control column second, so the controls draw over the
        // dial at the top-right position set in params.
        lil_plv.addView(plv);

        //チェックボックスを含んだLinearLayoutをセットする
        lil_plv.addView(rig_root_li);


        lil_light = new LinearLayout(this);
        lil_light.setOrientation(LinearLayout.VERTICAL);
        lil_light.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Red full-screen panel used as the light view; onOptionsItemSelected raises window
        // brightness when it is shown.
        lil_light.setBackgroundColor(Color.RED);



        // Built once here; its root_li is reused by setContentView, and its list is refreshed by
        // the timer in onResume.
        memv = new memorikan();
        memv.make_memorikan();

        // Reopen the view chosen last time, defaulting to the dial.
        int select_view = setting.get_int("select_view",MID_pointer);
        // Any unknown stored value falls back to the dial.
        switch (select_view)
        {
            case MID_pointer:
                setContentView(lil_plv);
                break;
            case MID_memorikan:
                setContentView(memv.root_li);
                break;

            case MID_light:
                setContentView(lil_light);
                break;

            default:setContentView(lil_plv);break;

        }
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#ff0000\">StarWatchingTools</font>"));

    }

    /**
     * Opens the location settings screen when the GPS provider is off, but continues either way.
     * If neither fine nor coarse location is granted, it asks for fine location with request code
     * 1000 and returns; onRequestPermissionsResult calls back here after a grant. Otherwise it
     * marks the dial as GPS-enabled and subscribes this activity to GPS fixes.
     */
    void GPSStart()
    {
        // LocationManager インスタンス生成
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        //GPSが使用可能かチェック
        if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            System.out.println("GPS enable");
        }
        else
        {
            //GPSが使用可能になっていない場合設定画面に飛ばす
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            Log.d("debug", "not gpsEnable, startActivity");
        }


        //GPSが使用の許可をとる
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // パーミッションの許可を得る
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            Log.d("debug", "checkSelfPermission false");
            return;
        }
        //GPS使用を有効にする
        plv.GPSEnable = true;

        // LocationListener を登録
        // 第２引数は通知のインターバル（5分、ミリ秒）
        // 第３引数は通知のための最小移動距離（100メートル）
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 60 * 1000, 100, this);

    }

    /**
     * Asks for permission at most once per instance, or starts GPS when it is already allowed. It
     * then redraws at once and starts a loop that first runs after one second and then every 15
     * seconds.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        System.out.println("on Resume");
        //GPSが使用の許可をとる
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // パーミッションの許可を得る（拒否された後の再開では聞き直さない）
            if (!permission_asked) ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            permission_asked = true;
        }
        else GPSStart();



        plv.invalidate();
        hdl.postDelayed(new Runnable() {
            public void run()
            {
                plv.invalidate();
                memv.target_star_ad.notifyDataSetChanged();                  //リストビューのデータをリフレッシュ
                memv.LV_target.invalidate();
                // Reposting this same Runnable keeps the loop alive until onPause removes all
                // callbacks.
                hdl.postDelayed(this, 15000);   //次のスケジュールを設定する
            }
        }, 1000);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        System.out.println("on Pause");
        // Passing null removes every pending Runnable and message, which stops the refresh loop;
        // location updates are dropped too. Any exception from either call is only logged.
        try {
            hdl.removeCallbacksAndMessages(null);
            mLocationManager.removeUpdates(this);
        }
        catch(Exception e)
        {
            System.out.println("on pause error:" + e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items use the MID_ ids so onOptionsItemSelected can switch on them; the titles are red
        // HTML text.
        MenuItem item1 = menu.add(0, MID_pointer,   0, Html.fromHtml("<font color=\"#ff0000\">北極星位置</font>"));
        MenuItem item2 = menu.add(0, MID_memorikan, 1, Html.fromHtml("<font color=\"#ff0000\">目盛環導入</font>"));
        MenuItem item3 = menu.add(0, MID_light,     2, Html.fromHtml("<font color=\"#ff0000\">照明</font>"));
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Overrides only this window's brightness: 1.0f is full brightness, and a negative value hands
     * control back to the user's setting.
     */
    void set_light(float brightness)
    {
        WindowManager.LayoutParams  layoutParams = this.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Brightness is reset first so leaving the light view restores normal brightness; only the
        // light case raises it again.
        set_light(-1.0f);
        switch(item.getItemId())
        {
            case MID_pointer:
                setContentView(lil_plv);
                setting.save_int("select_view",MID_pointer);
                return true ;
            case MID_memorikan:
                setContentView(memv.root_li);
                setting.save_int("select_view",MID_memorikan);
                return true ;
            case MID_light:
                set_light(1.0f);
                setContentView(lil_light);
                setting.save_int("select_view",MID_light);
                return true ;
        }
        return super.onOptionsItemSelected(item);
    }

    //位置情報が許可された場合（Callback）
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] は許可、拒否の選択
        if (requestCode == 1000)
        {
            // Only the first result is checked, matching the single permission requested. A grant
            // reruns GPSStart, which now passes its permission check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // 許可された
                Log.d("debug", "checkSelfPermission true");
                GPSStart();
            }
            else
            {
                // それでも拒否された時の対応
                Toast.makeText(this, "位置情報は取得しません", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // 位置情報を渡す
        System.out.println("onLocationChanged");
        // Each fix replaces the dial's coordinates, and its timestamp is the local receipt time.
        // The values are saved so set_gps_point can restore them later; the coordinates are stored
        // as floats.
        plv.latitude = location.getLatitude();
        plv.longitude = location.getLongitude();
        plv.getGPStime = Calendar.getInstance();

        // 位置情報を保存する
        setting.save_float("latitude", (float) plv.latitude);
        setting.save_float("longitude", (float) plv.longitude);
        setting.save_long("getGPStime", plv.getGPStime.getTimeInMillis());
        plv.invalidate();

    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // The status and provider callbacks are required by LocationListener and only log.
        System.out.println("onStatusChanged");

    }

    @Override
    public void onProviderEnabled(String provider)
    {
        System.out.println("onProviderEnable");
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        System.out.println("onProviderDisable");
    }

}
