/*
 * Fills a list view from memori.target_star, the stars registered on a memorikan object. Each row
 * shows a star's catalogue coordinates, its current azimuth and altitude, and the setting-circle
 * coordinates that memori computes for it. Positions are computed as in the search list: refresh
 * the location, take the current time, then call calcGreenwich.getGreenwich and getHoui.
 * strong_pos gives one row a dark red background. When the static memorikan.calc_error flag is
 * set, both setting-circle values read "--". The value parts of that line are enlarged with spans.
 */
package mhe.polestarpointer;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class target_star_adapter extends BaseAdapter {

    // 画面だけのためのクラス
    class ViewHolder {
        LinearLayout cell;
        ImageView separator; //区切り
        TextView name; //座標・等級
        TextView ID; //星座符合
        TextView point; //目盛環座標
        TextView tihei; //地平座標
        TextView koudo; //高度評価
    }

    /**
     * Position of the highlighted row; -1 matches no row because positions start at 0.
     */
    int strong_pos = -1;

    private LayoutInflater mInflater = null;

    /**
     * Supplies both the rows and the setting-circle calculation used in getView.
     */
    memorikan memori = null;

    public target_star_adapter(Context context, memorikan memori) {
        mInflater = LayoutInflater.from(context);
        this.memori = memori;
    }

    @Override
    public int getCount() {
        // The row count is the size of the registered list, so positions passed in normally stay
        // below it.
        return memori.target_star.size();
    }

    @Override
    public Object getItem(int position) {
        return memori.target_star.get(position);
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
            v = mInflater.inflate(R.layout.target_star_line, null);

            // ViewHolder を設定
            holder = new ViewHolder();

            // 画面項目とひも付け
            holder.cell = v.findViewById(R.id.cell);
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
            // The holder was attached when this view was inflated, so no id lookups are repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        // 区切り
        holder.separator.setBackgroundResource(R.drawable.separator);

        // The background is set on every bind, because a recycled view would otherwise keep the
        // highlight of the row it showed before.
        if(strong_pos == position) {
            // 選択されている時
            holder.cell.setBackgroundColor(Color.rgb(60, 0, 0));
        } else {
            // 非選択
            holder.cell.setBackgroundColor(Color.BLACK);
        }

        // Placeholder branch for a position at or past the list end; getCount returns the list
        // size, so it runs only when getView is called with such a position.
        if (position >= memori.target_star.size()) {
            holder.name.setText("登録なし");
            holder.name.setTextColor(Color.RED);
            holder.ID.setText("");
            holder.ID.setTextColor(Color.RED);
            holder.tihei.setText("");
            holder.tihei.setTextColor(Color.RED);
            holder.point.setText("");
            holder.point.setTextColor(Color.RED);
        } else {
            // データ取得
            data = memori.target_star.get(position);

            // ID/固有名
            holder.ID.setText(data.ID + " " + data.name);
            // The ID and the proper name share one view; an empty name leaves just the ID and a
            // trailing space.
            holder.ID.setTextColor(Color.RED);

            // 座標
            holder.name.setText(" 赤経:"
                    + star_data_c.change_do_h(data.sekkei)
                    + " 赤緯:"
                    + star_data_c.change_do_DO(data.sekii)
                    + " 等級" + data.getToukyuu()
            );
            holder.name.setTextColor(Color.RED);

            // 現在日時構築
            PoleStarPointer.context.plv.set_gps_point();
            // As in the search list, location and time are taken per row, immediately before the
            // position is computed.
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

            holder.tihei.setText(" 方位角:"
                    + String.format("%1$.2f", point.houi)
                    + "°"
                    + " 高度:"
                    + String.format("%1$.2f", point.koudo)
                    + "°"
            );
            holder.tihei.setTextColor(Color.RED);

            holder.koudo.setGravity(Gravity.CENTER_VERTICAL);
            // Same altitude bands as the search list: at or below 0 is blank, (0, 30] is low, (30,
            // 60] is middle, and above 60 is high.
            if (point.koudo <= 0.0) {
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

            int st;
            int ed;

            // 変換/リサイズ
            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("目盛環 赤経:");
            // st and ed bracket only the value text. After "目盛環 赤経:", a value such as "12.34°" is
            // drawn 1.3 times larger, while the label keeps its normal size.
            st = builder.length();
            // calc_error is read through the class, so a single flag switches every row to "--" at
            // once.
            if(memorikan.calc_error) {
                // 計算不能
                builder.append("--");
            } else {
                builder.append(String.format("%1$.2f", memori.get_target_sekkei(data)) + "°");
            }
            ed = builder.length();
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the enlargement from spreading into the " 赤緯:" label
            // appended next.
            builder.setSpan(new RelativeSizeSpan(1.30f), st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(" 赤緯:");
            st = builder.length();
            if(memorikan.calc_error) {
                // 計算不能
                builder.append("--");
            }  else {
                builder.append(String.format("%1$.2f", memori.get_target_sekii(data)) + "°");
            }
            ed = builder.length();
            builder.setSpan(new RelativeSizeSpan(1.30f), st, ed, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The styled builder is passed whole, so the size spans survive into the view.
            holder.point.setText(builder);
            holder.point.setTextColor(Color.RED);
        }

        return v;
    }
}
