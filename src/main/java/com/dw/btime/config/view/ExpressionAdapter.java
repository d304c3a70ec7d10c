/*
 * Supplies one page of a smiley grid to an AdapterView. The constructor cuts a fixed window out of
 * the shared resource-id array, pads it and appends a delete icon, and getView shows each id in a
 * recycled ImageView.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.config.R;

import java.util.ArrayList;

public class ExpressionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Integer> resIds;

    /**
     * Each page holds 31 smileys, so page n starts at index n*31; for page 1 that is indexes 31 to
     * 61. Slots past the end of the array get the transparent drawable, so every page has 31 cells
     * plus the delete key, 32 in all.
     */
    public ExpressionAdapter(Context context, int[] resIds, int page) {
        this.context = context;
        this.resIds = new ArrayList<Integer>();

        int iPos    = page * (3 * 10 + 1);
        int iEnd    = iPos + 3 * 10 + 1;
        while (iPos < iEnd)
        {
            if (iPos < resIds.length)
                this.resIds.add(resIds[iPos]);
            else
                this.resIds.add(R.drawable.smiles_tran);
            ++iPos;
        }

        // The delete-word icon always takes the final cell of the page.
        this.resIds.add(SmileyParser.Smileys.getDelWordsResource());
    }


    @Override
    public int getCount() {
        return resIds == null ? 0 : resIds.size();
    }

    @Override
    public Object getItem(int position) {
        if (resIds != null && position < resIds.size())
            return resIds.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder stores the ImageView in the view's tag, so recycled views skip findViewById.
        ViewHolder2 holder2;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.expression_item, parent, false);
            holder2 = new ViewHolder2();
            holder2.image = (ImageView) convertView
                    .findViewById(R.id.iv_expression);
            convertView.setTag(holder2);
        } else {
            holder2 = (ViewHolder2) convertView.getTag();
        }

        int id = (Integer) getItem(position);

        holder2.image.setImageResource(id);
        return convertView;
    }

    class ViewHolder2 {
        ImageView image;
    }
}
