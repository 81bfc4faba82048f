/*
 * Fills a list view with the stars in the static search result list of star_data_c, one row per
 * entry. Each row's horizontal position is recomputed every time the row is bound. The steps are:
 * refresh the location held by PoleStarPointer.context.plv, take the current time, then pass
 * latitude, longitude, declination and right ascension in hours to calcGreenwich.getGreenwich and
 * then getHoui. Views are reused through a ViewHolder kept in each view's tag. Because the count
 * and items are read straight from search_star_list, the rows follow whatever list set_search_star
 * last assigned.
 */
package mhe.polestarpointer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

public class star_adapter extends BaseAdapter {
    private LayoutInflater mInflater = null;

    public star_adapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the static list on each call, so the row count follows the latest assignment made
        // by set_search_star.
        return star_data_c.search_star_list.size();
    }

    @Override
    public Object getItem(int position) {
        return star_data_c.search_star_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // 画面表示用データ保持
        star_data_c data = null;

        // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
        if (v == null) {
            // Runs only when the list has no view to recycle; the holder built below is attached
            // so later binds skip the id lookups.
            v = mInflater.inflate(R.layout.star_line, null);

            // ViewHolder を設定
            holder = new ViewHolder();

            // 画面項目とひも付け
            holder.name = v.findViewById(R.id.name);
            holder.ID = v.findViewById(R.id.STAR_ID);
            holder.point = v.findViewById(R.id.point);
            holder.tihei = v.findViewById(R.id.tihei);
            holder.koudo = v.findViewById(R.id.koudo);
            holder.separator = v.findViewById(R.id.separator);

            // convertViewにデータを覚えさせる
            v.setTag(holder);
        }
        else {
            // A recycled view always carries the holder that was attached when it was inflated,
            // because every inflated view gets one.
            holder = (ViewHolder)convertView.getTag();
        }

        // 区切り
        holder.separator.setBackgroundResource(R.drawable.separator);

        // データ取得
        data = star_data_c.search_star_list.get(position);

        // 現在日時構築
        PoleStarPointer.context.plv.set_gps_point();
        // The location is refreshed and the time taken anew for each row, so rows bound at
        // different moments use slightly different instants.
        Calendar cal = Calendar.getInstance();

        // グリニッジ視時角計算
        double gst = calcGreenwich.getGreenwich(cal,
                PoleStarPointer.context.plv.latitude,
                PoleStarPointer.context.plv.longitude,
                data.sekii,
                (data.sekkei * 24) / 360); // 0-360度の赤経を0-24時間に変換

        // 天体目標と自分の位置から方位と高度を割り出す
        star_point point = calcGreenwich.getHoui(
                gst,
                PoleStarPointer.context.plv.latitude,
                PoleStarPointer.context.plv.longitude,
                data.sekii,
                (data.sekkei * 24) / 360); // 0-360度の赤経を0-24時間に変換

        // Azimuth and altitude are printed with two decimals, for example 123.456 becomes
        // "123.46".
        holder.tihei.setText(" 方位角:"
                + String.format("%1$.2f", point.houi)
                + "°"
                + " 高度:"
                + String.format("%1$.2f", point.koudo)
                + "°"

        );
        holder.tihei.setTextColor(Color.RED);

        holder.koudo.setGravity(Gravity.CENTER_VERTICAL);
        // Altitude at or below 0 shows only full-width spaces. Otherwise it is graded in bands:
        // 45.0 falls in (30, 60] and shows the middle mark in medium red, and 75.0 shows the top
        // mark in full red.
        if(point.koudo <= 0.0) {
            holder.koudo.setText("　　　");
        } else if (point.koudo <= 30.0) {
            holder.koudo.setTextColor(Color.rgb(96, 0, 0));
            holder.koudo.setText("◌低　");
        } else if (point.koudo <= 60.0) {
            holder.koudo.setTextColor(Color.rgb(192, 0, 0));
            holder.koudo.setText("☆中　");
        } else {
            holder.koudo.setTextColor(Color.rgb(255, 0, 0));
            holder.koudo.setText("★高　");
        }

        // ID名
        holder.ID.setText(data.ID + " 等級" + data.getToukyuu());
        // The magnitude comes from getToukyuu, which shows "--" for a zero or very negative value.
        holder.ID.setTextColor(Color.RED);

        // 固有名
        if (data.name.length() <= 0) {
            // An entry with an empty proper name hides that view, so the row collapses to the ID,
            // the coordinates and the position.
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(data.name);
            holder.name.setTextColor(Color.RED);
        }

        // 座標
        holder.point.setText(" 赤経"
                + star_data_c.change_do_h(data.sekkei)
                + " 赤緯"
                + star_data_c.change_do_DO(data.sekii)
        );
        // Stored degree values are formatted as hours, minutes and seconds for right ascension,
        // and as degrees, minutes and seconds for declination.
        holder.point.setTextColor(Color.RED);

        return v;
    }

    // ListViewに表示するもの
    class ViewHolder {
        ImageView separator; //区切り
        TextView name; //固有名
        TextView ID; //星座符合
        TextView point; //座標
        TextView tihei; //地平座標
        TextView koudo; //高度評価
    }
}
