/*
 * Builds the rows of a vaccine schedule list made of two row kinds, section titles and vaccine
 * entries. onCreateViewHolder maps a view-type code to an inflated layout and holder, and hands
 * any other code to the base adapter. onBindViewHolder then reads the item at that position from
 * the shared items list. It passes that item to the holder's setInfo only when the holder class
 * and the item class match each other.
 */
package com.dw.btime.vaccine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.vaccine.holder.VaccineHolder;
import com.dw.btime.vaccine.holder.VaccineTitleHolder;
import com.dw.btime.vaccine.item.VaccineItem;
import com.dw.btime.vaccine.item.VaccineTitleItem;

public class VaccineAdapter extends BaseRecyclerAdapter {
    /**
     * View-type codes that onCreateViewHolder switches on; any other code falls through to the
     * base adapter's own holder.
     */
    public static final int TYPE_TITLE = 1001;
    public static final int TYPE_VACCINE = 1002;
    public VaccineAdapter(RecyclerView mRecyclerView){
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        BaseRecyclerHolder holder = null;
        // RecyclerView passes the view-type code here, so the value switched on is a type such as
        // TYPE_TITLE rather than a row index.
        switch (position){
            case TYPE_TITLE:
                View titleView = LayoutInflater.from(context).inflate(R.layout.vaccine_title_item,viewGroup,false);
                holder = new VaccineTitleHolder(titleView);
                break;
            case TYPE_VACCINE:
                View vaccinceView = LayoutInflater.from(context).inflate(R.layout.vaccine_item,viewGroup,false);
                holder = new VaccineHolder(vaccinceView);
                break;
            default:
                break;
        }
        if (holder == null){
            return super.onCreateViewHolder(viewGroup,position);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder baseRecyclerHolder, int i) {
        // The base binding runs first; the vaccine-specific content is then written over it.
        super.onBindViewHolder(baseRecyclerHolder, i);
        BaseItem baseItem = items.get(i);
        // A holder paired with an item of another class is left unbound and keeps whatever it
        // showed before.
        if (baseRecyclerHolder instanceof VaccineTitleHolder && baseItem instanceof VaccineTitleItem){
            VaccineTitleItem item = (VaccineTitleItem) baseItem;
            ((VaccineTitleHolder)baseRecyclerHolder).setInfo(item);
        }else if (baseRecyclerHolder instanceof VaccineHolder && baseItem instanceof VaccineItem){
            VaccineItem item = (VaccineItem) baseItem;
            ((VaccineHolder)baseRecyclerHolder).setInfo(item);
        }
    }
}
