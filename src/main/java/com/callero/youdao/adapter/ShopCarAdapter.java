/*
 * Binds shopping-cart rows and keeps the cart totals current. Checkbox states live in the static
 * ShopCartActivity.map, keyed by row position and shared with that activity. Toggling a box
 * updates the map and the bean's state, then recomputes the total price and the checked count
 * shown in the two TextViews given to the constructor. A quantity change writes the new count into
 * the bean and recomputes the total. Map keys must stay valid indexes into datas.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.activity.ShopCartActivity;
import com.callero.youdao.bean.ShopCarBean;
import com.callero.youdao.view.adderView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopCarAdapter extends BaseRecycleAdapter<ShopCarBean> {
    private TextView tvAllPrice;
    private TextView tvnum;
    /**
     * Running total, reset to zero at the start of each getAllPrice pass.
     */
    private float allPrice = 0;

    /**
     * tvPriceAll shows the summed price; tvPay is the checkout label that carries the checked
     * count.
     */
    public ShopCarAdapter(Context mContext, List<ShopCarBean> datas, TextView tvPriceAll, TextView tvPay) {
        super(mContext, datas);
        tvAllPrice = tvPriceAll;
        tvnum = tvPay;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_canshu), datas.get(position).getSku());
        setItemText(holder.getView(R.id.tv_price), "¥" + datas.get(position).getPrice());
        ((adderView) holder.getView(R.id.av_add)).setValue(datas.get(position).getGoods_count());
        ((adderView) holder.getView(R.id.av_add)).setMinValue(1);
        final Integer tag = new Integer(position);
        holder.getView(R.id.cb_choice).setTag(tag);
        // The checkbox is restored from the shared map so that a recycled row shows this
        // position's state, not the previous row's; a position never toggled shows unchecked.
        if (ShopCartActivity.map.containsKey(tag) == true) {
            ((CheckBox) holder.getView(R.id.cb_choice)).setChecked(ShopCartActivity.map.get(tag));
        } else {
            ((CheckBox) holder.getView(R.id.cb_choice)).setChecked(false);
        }
        holder.getView(R.id.cb_choice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time the click listener runs, isChecked already gives the new state.
                // Checked stores true and bean state 0; unchecked stores false and state 1.
                if (((CheckBox) holder.getView(R.id.cb_choice)).isChecked()) {
                    ShopCartActivity.map.put(tag, true);
                    datas.get(position).setState(0);
                } else {
                    ShopCartActivity.map.put(tag, false);
                    datas.get(position).setState(1);
                }
                // The total and the count are rebuilt from the whole map rather than adjusted by
                // this one row.
                getAllPrice();
                tvnum.setText("去结算 (" + getSum() + ")");
            }
        });
        ((adderView) holder.getView(R.id.av_add)).setOnValueChangeListene(new adderView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                // Only the total is refreshed, because a quantity edit cannot change how many rows
                // are checked.
                datas.get(position).setGoods_count(value);
                getAllPrice();
            }
        });
    }

    /**
     * Counts map entries whose value is true; for example {0=true, 1=false, 2=true} returns "2".
     */
    private String getSum() {
        int num = 0;
        Set<Map.Entry<Integer, Boolean>> set = ShopCartActivity.map.entrySet();

        // Get an iterator
        Iterator<Map.Entry<Integer, Boolean>> i = set.iterator();

        // Count the checked entries
        while (i.hasNext()) {
            Map.Entry<Integer, Boolean> me = i.next();
            System.out.println("Key = " + me.getKey() + ", Value = "
                    + me.getValue());
            if (me.getValue()) {
                num += 1;
            }
        }
        return num + "";
    }

    /**
     * Sums price times goods count over the checked positions. For example, position 0 checked at
     * price 12.5 with count 2, plus position 1 checked at 3.0 with count 1, gives 28.0. Each key
     * is used directly as an index into datas.
     */
    private void getAllPrice() {
        allPrice = 0;
        Set<Map.Entry<Integer, Boolean>> set = ShopCartActivity.map.entrySet();

        // Get an iterator
        Iterator<Map.Entry<Integer, Boolean>> i = set.iterator();

        // Sum price times count of the checked entries
        while (i.hasNext()) {
            Map.Entry<Integer, Boolean> me = i.next();
            if (me.getValue()) {
                allPrice = allPrice + (datas.get(me.getKey()).getPrice() * datas.get(me.getKey()).getGoods_count());
            }
        }
        // The float total is printed as it is, so 28.0 shows as "28.0" between the label and the
        // currency unit.
        tvAllPrice.setText("合计：" + allPrice + "元");
        Log.i("========allPrice", "====" + allPrice + "====");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop_car;
    }
}
