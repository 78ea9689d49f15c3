/*
 * Shows a scrolling list of DjsList entries, each with avatar, name, gender icon, order count,
 * distance and description, plus at most one trailing footer row. footerPosition is the shared
 * state: -1 means no footer, otherwise it is the footer's adapter position, and both getItemCount
 * and getItemViewType derive from it. addFooter and removeFooter toggle that row, while
 * addNewItems appends data, drops any footer and reports the inserted range to the RecyclerView.
 * Each item row's click goes to the adapter's own onClick, which forwards the row position to the
 * registered OnItemClickListener.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.DjsList;
import cn.xm.djs.widget.CircleNetworkImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class DjsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    /**
     * View type ids; they only need to differ, since onCreateViewHolder treats any type other than
     * TYPE_ITEM as the footer.
     */
    public static final int TYPE_ITEM = 222;
    public static final int TYPE_FOOTER = 111;
    private Context context;
    private List<DjsList> items;
    private ImageLoader mImageLoader;
    private OnItemClickListener listener;
    /**
     * Adapter position of the footer row, or -1 when none is shown; it equals items.size() at the
     * moment the footer is added.
     */
    private int footerPosition = -1;

    public DjsListAdapter(Context context, List<DjsList> objects) {
        // The image loader is fetched once here; bindItemViewHolder fetches it again if it is
        // still null at bind time.
        mImageLoader = AppData.getInstance().getImageLoader();
        this.context = context;
        this.items = objects;
    }

    // 重写的方法
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_booking_fragment,
                    parent, false);
            BookingViewHolder holder = new BookingViewHolder(view);
            //将创建的View注册点击事件
            holder.itemView.setOnClickListener(this);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.footer_view,
                    parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // Stores the bound position on the row view so onClick can recover it; footer rows get
            // neither a tag nor a click listener.
            holder.itemView.setTag(position);
            bindItemViewHolder((BookingViewHolder) holder, position);
        }
    }

    private void bindItemViewHolder(BookingViewHolder holder, int position) {
        DjsList item = items.get(position);
        if (mImageLoader == null) {
            mImageLoader = AppData.getInstance().getImageLoader();
        }
        holder.userImage.setDefaultImageResId(R.drawable.empty_photo_round);
        // The item's image path is appended to a fixed host prefix; the default round drawable
        // shows while the image loads.
        holder.userImage.setImageUrl("http://img.service.example" + item.getImg_add(), mImageLoader);
        holder.userName.setText(item.getName());
        setGenderImg(holder.userGender, item.getGender());
        holder.orderNum.setText(item.getOrder_num() + "单");
        // 添加距离
        double distance = Double.parseDouble(item.getDistance());
        // One decimal place in the default locale, e.g. "2.36" becomes "2.4" and is shown as
        // "2.4km".
        String dist = String.format("%.1f", distance);
        holder.userDistance.setText(dist + "km");
        holder.description.setText(item.getDescription());
    }

    private void bindFooterViewHolder(FooterViewHolder holder, View view) {
    }


    @Override
    public int getItemViewType(int position) {
        // With no footer, footerPosition is -1, which matches no real position, so every row is an
        // item.
        if (position == footerPosition) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 10 items with a footer give 11 rows, the footer at position 10.
        int footerCount = (footerPosition == -1) ? 0 : 1;
        return items.size() + footerCount;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the position stored at bind time, unboxed from Integer.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    // 添加/删除 脚部
    public void addFooter() {
        // The guard keeps at most one footer; getItemCount still excludes it here, so the footer
        // lands right after the last item.
        if (footerPosition == -1) {
            footerPosition = getItemCount();
            notifyItemInserted(footerPosition);
        }
    }

    public void removeFooter() {
        if (footerPosition != -1) {
            int tmp = footerPosition;
            // The position is cleared before notifying so getItemCount already returns the reduced
            // count when the RecyclerView handles the removal.
            footerPosition = -1;
            notifyItemRemoved(tmp);
        }
    }

    // 添加子项 function
    public void addNewItems(List<DjsList> args) {
        // Items are appended before the footer is removed, so the footer's old position equals the
        // first new item's position.
        items.addAll(args);
        removeFooter();
        // E.g. 10 items with the footer at 10, adding 5: items grow to 15, removeFooter reports
        // position 10 removed, then positions 10 to 14 are reported inserted.
        notifyItemRangeInserted(items.size() - args.size(), args.size());
    }

    private void setGenderImg(ImageView v, String gender) {
        // 1:男
        int num = Integer.valueOf(gender);
        // Gender "1" selects the boy icon; any other number selects the girl icon, and a
        // non-numeric string makes Integer.valueOf throw NumberFormatException.
        if (num == 1) {
            v.setImageResource(R.drawable.list_item_boy);
        } else {
            v.setImageResource(R.drawable.list_item_girl);
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * Holds the row's child views, looked up once per inflated row so binding does no findViewById
     * calls.
     */
    public static class BookingViewHolder extends RecyclerView.ViewHolder {
        public CircleNetworkImageView userImage;
        public TextView userName;
        public TextView orderNum;
        public ImageView userGender;
        public TextView userDistance;
        public TextView description;

        public BookingViewHolder(View view) {
            super(view);
            userImage = (CircleNetworkImageView) view.findViewById(R.id.user_img);
            userName = (TextView) view.findViewById(R.id.user_name);
            userGender = (ImageView) view.findViewById(R.id.user_gender);
            orderNum = (TextView) view.findViewById(R.id.order_num);
            userDistance = (TextView) view.findViewById(R.id.user_distance);
            description = (TextView) view.findViewById(R.id.description);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
