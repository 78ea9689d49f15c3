/*
 * Fills a grid of hour slots from TimePickItem entries, each cell showing the hour as "H:00" with
 * a background and text colour chosen by the slot's state. getView reuses recycled cells and keeps
 * each cell's TextView in a Holder stored as the view tag, so the lookup happens once per inflated
 * cell. Availability and selection live in the items; the adapter only reads them, so a change
 * shows only when the grid redraws the cell.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.xm.djs.R;
import cn.xm.djs.bean.TimePickItem;

import java.util.List;

public class TimePickAdapter extends BaseAdapter {
    private List<TimePickItem> items;
    private LayoutInflater inflater;
    private int colorSelected;
    private int colorNormal;

    public TimePickAdapter(Context context, List<TimePickItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        // Colours are resolved once; disabled and normal slots share the secondary text colour,
        // and selected slots use white.
        colorNormal = context.getResources().getColor(R.color.secondary_text);
        colorSelected = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimePickItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the item layout's root gets no layout params from the
            // grid.
            convertView = inflater.inflate(R.layout.grid_item_text, null);
        }
        Holder holder = getHolder(convertView);
        TimePickItem item =getItem(position);
        // E.g. a time of 9 is shown as "9:00".
        holder.time.setText(item.getTime() + ":00");
        // 设置颜色背景
        if (!item.isAvaliable()) {
            holder.time.setBackgroundResource(R.drawable.time_background_disable);
            holder.time.setTextColor(colorNormal);
        } else if (item.isSelected()) {
            holder.time.setBackgroundResource(R.drawable.time_background_selected);
            holder.time.setTextColor(colorSelected);
        } else {
            holder.time.setBackgroundResource(R.drawable.time_background_normal);
            holder.time.setTextColor(colorNormal);
        }
        return convertView;
    }

    private Holder getHolder(View view) {
        // A freshly inflated cell has no tag, so its holder is created and attached on first use.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class Holder {
        public TextView time;

        public Holder(View view) {
            time = (TextView) view.findViewById(R.id.time);
        }
    }
}
