/*
 * Shows a list of contacts in a RecyclerView, with a separate row layout for each item type: plain
 * contact rows, selectable contact rows, a search header and a divider. Any other type gets an
 * empty View. onCreateViewHolder picks the layout and holder from the view type. onBindViewHolder
 * reads the item from the inherited items list and hands it to the matching holder. Both contact
 * holders hide rows whose item is not visible. Otherwise they fill the view, set a default
 * thumbnail from getThumbBitmap, and then start an avatar load through BTImageLoader with the row
 * view as the target. The key from setKey is read only when selectable rows are bound.
 */
package com.dw.btime.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMContactItemView;
import com.dw.btime.im.view.IMContactSelectItemView;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.lang.ref.SoftReference;

public class CommunityFansRecyclerAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_HEADER = 2;
    public static final int TYPE_DIV = 6;
    public static final int TYPE_SELECT_CONTACT = 7;

    private String key;
    /**
     * Holds the decoded male default thumbnail softly, so memory pressure can clear it and
     * getThumbBitmap decodes it again. All rows share this one bitmap.
     */
    private SoftReference<Bitmap> defaultThumb;

    public CommunityFansRecyclerAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Only stores the value and does not refresh the list, so a new key reaches only rows bound
     * after the call.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_CONTACT) {
            View view = inflater.inflate(R.layout.contact_item_view, viewGroup, false);
            return new ContactHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = inflater.inflate(R.layout.custom_20px_div, viewGroup, false);
            return new BaseRecyclerHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.im_search_top_view, viewGroup, false);
            return new SearchHolder(view);
        } else if (viewType == TYPE_SELECT_CONTACT) {
            View view = inflater.inflate(R.layout.im_select_contact_item_view, viewGroup, false);
            return new SelectContactHolder(view);
        }
        // Unknown view types still get a holder around an empty View, so this method never returns
        // null.
        View view = new View(context);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int i) {
        super.onBindViewHolder(viewHolder, i);
        // Runs after the base bind; guards against a null list and positions outside it before any
        // item is read.
        if (items == null || i < 0 || i >= items.size()) return;
        BaseItem item = items.get(i);
        if (item.itemType == TYPE_CONTACT) {
            // The holder check keeps a recycled holder of another class from being cast. The item
            // cast assumes that every item of these two types is an IMContactItem.
            if (viewHolder instanceof ContactHolder) {
                IMContactItem contactItem = (IMContactItem) item;
                ((ContactHolder) viewHolder).bindContact(contactItem);
            }
        } else if (item.itemType == TYPE_SELECT_CONTACT) {
            if (viewHolder instanceof SelectContactHolder) {
                IMContactItem contactItem = (IMContactItem) item;
                ((SelectContactHolder) viewHolder).bindSelectContact(contactItem);
            }
        }
    }

    /**
     * Takes the gender from the item, and when it is empty looks up the IMUser by userId. It
     * returns the cached or newly decoded male default only when ConfigUtils.isMan accepts the
     * gender. Otherwise it returns null, as it also does for a null contact.
     */
    private Bitmap getThumbBitmap(IMContactItem uiContact) {
        if (uiContact == null) return null;
        Bitmap defBitmap = null;
        String gender = uiContact.gender;
        if(TextUtils.isEmpty(gender)){
            IMUser imUserById = BTEngine.singleton().getImMgr().getIMUserById(uiContact.userId);
            if(imUserById != null){
                gender = imUserById.getGender();
            }
        }
        if (ConfigUtils.isMan(gender)) {
            // A reference that has been cleared and a bitmap that has been recycled both lead to a
            // fresh decode, which then replaces the cached reference.
            if (defaultThumb != null && defaultThumb.get() != null && !defaultThumb.get().isRecycled()) {
                defBitmap = defaultThumb.get();
            } else {
                defBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                defaultThumb = new SoftReference<>(defBitmap);
            }
        }
        return defBitmap;
    }

    class SearchHolder extends BaseRecyclerHolder {
        public SearchHolder(View itemView) {
            super(itemView);
            MonitorTextView searchIcon = itemView.findViewById(R.id.search_icon);
            searchIcon.setText(R.string.str_search);
        }
    }

    class SelectContactHolder extends BaseRecyclerHolder {
        private IMContactSelectItemView selectView;

        public SelectContactHolder(View itemView) {
            super(itemView);
            selectView = (IMContactSelectItemView) itemView;
        }

        public void bindSelectContact(IMContactItem contactItem) {
            if(contactItem.visible){
                BTViewUtils.setViewVisible(selectView);
                selectView.setInfo(contactItem);
                selectView.setContactSearchTv(key, contactItem);
                // The default thumbnail goes in first, so the row shows something until the avatar
                // load that follows puts its image into the same view.
                Bitmap bitmap = getThumbBitmap(contactItem);
                selectView.setThumb(bitmap);
                BTImageLoader.loadImage(CommunityFansRecyclerAdapter.this.context, contactItem.avatarItem, selectView);
                // The row is disabled only when the item is selected and not enable; every other
                // combination sets enabled back to true, because a recycled holder would otherwise
                // keep the state of its previous row.
                if(contactItem.selected && !contactItem.enable){
                    selectView.setEnabled(false);
                }else{
                    selectView.setEnabled(true);
                }
            }else{
                BTViewUtils.setViewGone(selectView);
            }
        }
    }

    class ContactHolder extends BaseRecyclerHolder {
        private IMContactItemView contactView;
        private Context viewContext;

        public ContactHolder(View itemView) {
            super(itemView);
            contactView = (IMContactItemView) itemView;
            // The context is taken from the row's own view and used for avatar loading, while
            // SelectContactHolder loads with the adapter's context instead.
            viewContext = itemView.getContext();
        }

        public void bindContact(IMContactItem contactItem) {
            if(contactItem.visible){
                BTViewUtils.setViewVisible(contactView);
                contactView.setInfo(contactItem);
                Bitmap bitmap = getThumbBitmap(contactItem);
                contactView.setThumb(bitmap);
                BTImageLoader.loadImage(viewContext, contactItem.avatarItem, contactView);
            }else{
                BTViewUtils.setViewGone(contactView);
            }
        }
    }
}
