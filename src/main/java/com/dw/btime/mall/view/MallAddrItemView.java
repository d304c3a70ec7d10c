/*
 * Shows one saved mall address as a list row and forwards taps on its set-default, edit and delete
 * controls to a listener. The constructor inflates the row and wires the three buttons once.
 * setInfo is called on each bind to store the row position and fill the fields from the item's
 * JSON, and every tap reports the position from the latest setInfo call.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.mall.Location;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallAddressItem;
import com.google.gson.Gson;

public class MallAddrItemView extends LinearLayout{
    private int position;
    private View contentView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView setDefaultView;
    private TextView editView;
    private TextView deleteView;
    private ImageView lineView;
    /**
     * Optional receiver of button taps; while it is null, taps do nothing.
     */
    private OnAddrClickListener addrClickListener;
    public MallAddrItemView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, the layout's views become children of this LinearLayout
        // and the returned view is this view itself, so the lookups below search its children.
        View contentV = layoutInflater.inflate(R.layout.mall_addr_list_item, this, true);
        contentView = contentV.findViewById(R.id.view_content);
        nameView = contentV.findViewById(R.id.tv_name);
        phoneView = contentV.findViewById(R.id.tv_phone);
        addressView = contentV.findViewById(R.id.tv_address);
        setDefaultView = contentV.findViewById(R.id.tv_set_default);
        editView = contentV.findViewById(R.id.tv_edit);
        deleteView = contentV.findViewById(R.id.tv_detele);
        lineView = contentV.findViewById(R.id.line_iv);

        // Each handler reads position at click time instead of capturing it, so a recycled row
        // reports its current index.
        setDefaultView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addrClickListener != null)
                    addrClickListener.onSetDefault(position);
            }
        });
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addrClickListener != null)
                    addrClickListener.onEdit(position);
            }
        });
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addrClickListener != null)
                    addrClickListener.onDelete(position);
            }
        });
    }

    /**
     * Position is saved before the null and empty checks, so an item without JSON still reports
     * its index on tap; such an item leaves every view, including the default icon and background,
     * as it was.
     */
    public void setInfo(MallAddressItem item, int position){
        this.position = position;
        if(item == null || TextUtils.isEmpty(item.jsonData))
            return;
        Gson gson = GsonUtil.createGson();
        Location location = null;
        // A parse failure is swallowed and leaves location null, which skips the text updates
        // below but still refreshes the default icon and the selection background.
        try {
            location = gson.fromJson(item.jsonData, Location.class);
        }catch (Exception e){
        }
        if(location != null){
            if(!TextUtils.isEmpty(location.getName())){
                nameView.setText(location.getName());
            }else{
                nameView.setText("");
            }
            if(!TextUtils.isEmpty(location.getPhone())){
                phoneView.setText(location.getPhone());
            }else{
                phoneView.setText("");
            }
            // Non-empty parts are joined with no separator in province, city, district, address
            // order; for example province "P", empty city, district "D" and address "X" give
            // "PDX".
            final StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(location.getProvince()))
                sb.append(location.getProvince());
            if(!TextUtils.isEmpty(location.getCity()))
                sb.append(location.getCity());
            if(!TextUtils.isEmpty(location.getDistrict()))
                sb.append(location.getDistrict());
            if(!TextUtils.isEmpty(location.getAddress()))
                sb.append(location.getAddress());
            addressView.setText(sb.toString());
        }
        if(item.isDefault){
            setDefaultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_sel, 0, 0, 0);
        }else{
            setDefaultView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mall_addr_default_nor, 0, 0, 0);
        }

        if(item.isSelected){
            contentView.setBackgroundResource(R.drawable.ic_mall_addr_selected_bg);
            // Padding values are pixels: the selected state insets the divider by 4 px on each
            // side, and the default state removes the inset.
            lineView.setPadding(4, 0, 4, 0);

        }else{
            contentView.setBackgroundResource(R.drawable.shape_address_bg_def);
            lineView.setPadding(0, 0, 0, 0);
        }
    }

    public void setOnAddrClickListener(OnAddrClickListener addrClickListener){
        this.addrClickListener = addrClickListener;
    }

    public interface OnAddrClickListener{
        void onSetDefault(int position);
        void onEdit(int position);
        void onDelete(int position);
    }
}
