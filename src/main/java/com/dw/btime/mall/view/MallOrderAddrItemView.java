/*
 * Order-address row. It shows the buyer's name, phone and a joined address, or an "add address"
 * tip when the item has no address. setInfo copies allowEdit and hasAddress into fields that the
 * click listener on the address area reads at click time. A click calls onAddrClick when an
 * address exists and onAddrEmpty otherwise. Nothing happens when editing is off or no listener is
 * set.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallOrderAddressItem;

import java.util.Locale;

public class MallOrderAddrItemView extends LinearLayout {
    private TextView nameTv;
    private TextView phoneTv;
    private TextView addressTv;
    private View arrowView;
    private View infoView;
    private View addrView;
    private View addrTipView;
    private View modifyAddressView;

    /**
     * Both flags hold the values from the most recent non-null item. Their default of false means
     * clicks are ignored before the first setInfo.
     */
    private boolean allowEdit;
    private boolean hasAddress;

    private OnAddrClickListener addrClickListener;

    public interface OnAddrClickListener {
        void onAddrEmpty();

        void onAddrClick();
    }

    public MallOrderAddrItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.mall_order_address_list_item, this, true);
        nameTv = (TextView) root.findViewById(R.id.tv_name);
        phoneTv = (TextView) root.findViewById(R.id.tv_phone);
        addressTv = (TextView) root.findViewById(R.id.tv_address);
        addrTipView = root.findViewById(R.id.layout_addr_tip);
        arrowView = root.findViewById(R.id.iv_arrow);
        infoView = root.findViewById(R.id.view_info);
        addrView = root.findViewById(R.id.view_addr);
        modifyAddressView = root.findViewById(R.id.modify_address_tv);
        // The listener field is read when the click happens, so setOnAddrClickListener can be
        // called before or after setInfo.
        addrView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowEdit && addrClickListener != null) {
                    if (hasAddress) {
                        addrClickListener.onAddrClick();
                    } else {
                        addrClickListener.onAddrEmpty();
                    }
                }
            }
        });
    }

    public void setInfo(MallOrderAddressItem item) {
        if (item != null) {
            allowEdit = item.allowEdit;
            hasAddress = item.hasAddress;
            if (item.hasAddress) {
                infoView.setVisibility(View.VISIBLE);
                addrTipView.setVisibility(View.GONE);
                // The name is inserted into the buyer string template using the default locale.
                if (!TextUtils.isEmpty(item.name)) {
                    nameTv.setText(String.format(Locale.getDefault(), getResources()
                            .getString(R.string.buyer), item.name));
                } else {
                    nameTv.setText("");
                }
                if (!TextUtils.isEmpty(item.phone)) {
                    phoneTv.setText(item.phone);
                } else {
                    phoneTv.setText("");
                }
                // Non-empty parts are joined with no separator and empty ones are skipped. For
                // example, province "A", city "", district "C" and address "D" give "ACD", which
                // is then wrapped in the receive_address template.
                StringBuilder addr = new StringBuilder();
                if (!TextUtils.isEmpty(item.province)) {
                    addr.append(item.province);
                }
                if (!TextUtils.isEmpty(item.city)) {
                    addr.append(item.city);
                }
                if (!TextUtils.isEmpty(item.district)) {
                    addr.append(item.district);
                }
                if (!TextUtils.isEmpty(item.address)) {
                    addr.append(item.address);
                }
                addressTv.setText(String.format(Locale.getDefault(), getResources().getString(R.string.receive_address), addr.toString()));
            } else {
                // Without an address only visibility changes, so text from an earlier binding
                // stays in the hidden info view.
                infoView.setVisibility(View.GONE);
                addrTipView.setVisibility(View.VISIBLE);
            }
            if (item.showModify) {
                DWViewUtils.setViewVisible(modifyAddressView);
            } else {
                DWViewUtils.setViewGone(modifyAddressView);
            }
        }
        // This runs outside the null check, so a null item leaves the arrow matching the previous
        // allowEdit value.
        if (allowEdit) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }
    }

    public void setOnAddrClickListener(OnAddrClickListener listener) {
        this.addrClickListener = listener;
    }
}
