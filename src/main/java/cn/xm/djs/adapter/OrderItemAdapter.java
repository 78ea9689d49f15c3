/*
 * Binds OrderItem records into order cards showing order code, photo, name, gender, order date,
 * price, appointment time, status text and one action button, optionally followed by a footer row.
 * footerPosition is the shared state: -1 means no footer, otherwise it is the row after the last
 * item, and getItemCount and getItemViewType both derive from it. addNewItems appends records,
 * removes any footer and reports the inserted range. Clicking a card passes the position stored in
 * its tag to the registered OnItemClickListener, and the order status decides which action the
 * card's button offers.
 */
package cn.xm.djs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xm.djs.AppData;
import cn.xm.djs.R;
import cn.xm.djs.bean.OrderItem;
import cn.xm.djs.utils.Utils;
import cn.xm.djs.widget.CircleNetworkImageView;
import cn.xm.djs.widget.FlowerIndicator;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {
    public static final int TYPE_ITEM = 222;
    public static final int TYPE_FOOTER = 111;
    /**
     * Pattern with hours and minutes for the appointment start; DATE_SHORE_FORMAT below is the
     * date-only pattern for when the order was added.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm";
    private final String DATE_SHORE_FORMAT = "yyyy-MM-dd";

    private Context context;
    private List<OrderItem> items;
    private ImageLoader mImageLoader;
    private OnItemClickListener listener;
    private int footerPosition = -1;

    public OrderItemAdapter(Context context, List<OrderItem> objects) {
        // The image loader is fetched once here and again in bindItemViewHolder if it is still
        // null.
        mImageLoader = AppData.getInstance().getImageLoader();
        this.context = context;
        this.items = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_fragment,
                    parent, false);
            OrderViewHolder holder = new OrderViewHolder(view);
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
            // Only item rows get a tag and bound data; the footer row is inflated and left as is.
            holder.itemView.setTag(position);
            bindItemViewHolder((OrderViewHolder) holder, position);
        }
    }

    private void bindItemViewHolder(OrderViewHolder holder, int position) {
        OrderItem item = items.get(position);
        if (mImageLoader == null) {
            mImageLoader = AppData.getInstance().getImageLoader();
        }
        //Set order code
        holder.orderCode.setText("订单编号：" + item.getOrder_code());

        // The default drawable shows while the photo at the fixed host prefix plus the item's face
        // path loads.
        holder.image.setDefaultImageResId(R.drawable.empty_photo);
        holder.image.setImageUrl("http://img.service.example" + item.getFace(), mImageLoader);
        holder.name.setText(item.getName());
        //Set user gender icon
        setGenderImg(holder.gender, item.getGender());
        //Set order_time
        holder.orderTime.setText(Utils.parseTimestamp(item.getAdd_time(), DATE_SHORE_FORMAT));
        //Set price
        holder.money.setPrice(item.getPrice());
        //Set begin_time
        holder.serverTime.setText("预约时间:" + Utils.parseTimestamp(item.getBegin_time(), DATE_FORMAT));
        //Set order status
        Utils.setOrderStatus(context, holder.status, item);
        //Set button
        int status = Integer.valueOf(item.getStatus());
        switch (status) {
            //待支付
            case 0:
                // Status 0 turns the button into a pay action for this order id.
                Utils.setPayButton(holder.button, item.getOrder_id());
                break;
            case 3:
                int commentStatus = Integer.valueOf(item.getBuyer_order_status());
                // For status 3, buyer_order_status "1" means the buyer has already commented; any
                // other number means not yet.
                boolean commented = commentStatus == 1;
                Utils.setCommentButton(holder.button, commented, item.getOrder_id());
                break;
            default:
                // Every other status removes the button from the card's layout entirely, not just
                // from view.
                holder.button.setVisibility(View.GONE);
                break;
        }
    }


    private void bindFooterViewHolder(FooterViewHolder holder, View view) {
    }


    @Override
    public int getItemViewType(int position) {
        // Position -1 never occurs, so without a footer every row is an item.
        if (position == footerPosition) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // E.g. 8 orders plus a footer give 9 rows, the footer at position 8.
        int footerCount = (footerPosition == -1) ? 0 : 1;
        return items.size() + footerCount;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Unboxes the Integer position tag set in onBindViewHolder.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    // 添加/删除 脚部
    public void addFooter() {
        if (footerPosition == -1) {
            // The footer count is still zero here, so the footer takes the position just after the
            // last order.
            footerPosition = getItemCount();
            notifyItemInserted(footerPosition);
        }
    }

    public void removeFooter() {
        if (footerPosition != -1) {
            int tmp = footerPosition;
            // The field is reset before notifying so the adapter already reports the smaller count
            // when the removal is processed.
            footerPosition = -1;
            notifyItemRemoved(tmp);
        }
    }

    // 添加子项 function
    public void addNewItems(List<OrderItem> args) {
        // Appending first means the old footer position and the first new position coincide.
        items.addAll(args);
        removeFooter();
        // E.g. 20 orders with the footer at 20, adding 10: position 20 is reported removed, then
        // positions 20 to 29 are reported inserted.
        notifyItemRangeInserted(items.size() - args.size(), args.size());
    }

    private void setGenderImg(ImageView v, String gender) {
        // 1:男
        int num = Integer.valueOf(gender);
        // Gender "1" selects the boy icon; every other number selects the girl icon.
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
     * Holds the card's child views, looked up once when the row is inflated.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public CircleNetworkImageView image;
        public TextView name;
        public ImageView gender;
        public TextView status;
        public TextView orderTime;
        public FlowerIndicator money;
        public TextView serverTime;
        public Button button;
        public TextView orderCode;

        public OrderViewHolder(View view) {
            super(view);
            image = (CircleNetworkImageView) view.findViewById(R.id.user_img);
            name = (TextView) view.findViewById(R.id.user_name);
            orderTime = (TextView) view.findViewById(R.id.order_time);
            serverTime = (TextView) view.findViewById(R.id.server_time);
            gender = (ImageView) view.findViewById(R.id.user_gender);
            status = (TextView) view.findViewById(R.id.order_status);
            button = (Button) view.findViewById(R.id.button);
            orderCode = (TextView) view.findViewById(R.id.order_code);
            money = (FlowerIndicator) view.findViewById(R.id.money);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
