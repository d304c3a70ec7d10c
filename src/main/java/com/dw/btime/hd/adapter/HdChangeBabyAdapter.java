package com.dw.btime.hd.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdRelativeHolder;
import com.dw.btime.hd.item.HdBabyDataItem;
import com.dw.btime.hd.item.HdShareRelativeItem;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;

/**
 * Abstract adapter for a switch-baby screen. Type 0 is a baby row, type 1 a relative row, type 2
 * an empty or error prompt, and type 3 a progress row. Baby and relative rows set the avatar
 * FileItem to a square avatar sized by the hd_choose_relative_avatar dimens, then load it into the
 * holder's image target. A tap on a baby row's top layout goes to onClickChangeBaby, which a
 * subclass must supply.
 */
public abstract class HdChangeBabyAdapter extends BaseRecyclerAdapter {

    public HdChangeBabyAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Called from HdBabyHolder's click listener with the BabyItem of the row that was tapped, and
     * only when that item is non-null.
     */
    public abstract void onClickChangeBaby(BabyItem babyItem);

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.hd_change_baby_baby, parent, false);
            return new HdBabyHolder(view);
        }else if (viewType == 1) {
            View view = inflater.inflate(R.layout.hd_choose_relative_item, parent, false);
            return new HdRelativeHolder(view);
        }else if (viewType == 2) {
            View view = inflater.inflate(R.layout.empty, parent, false);
            return new HdRelativeErrorHolder(view);
        }else if (viewType == 3) {
            View view = inflater.inflate(R.layout.progress, parent, false);
            return new BaseRecyclerHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (getItemViewType(position) == 1) {
            final HdShareRelativeItem item = (HdShareRelativeItem) getItem(position);
            HdRelativeHolder vh = (HdRelativeHolder) holder;
            vh.setInfo(item);
            FileItem avatarItem = item.getAvatarItem();
            if (avatarItem != null) {
                // These fields are set on the item's own FileItem just before loading, so the
                // loader gets the avatar flags and the pixel size of the relative-avatar dimens.
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayHeight = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_height);
                avatarItem.displayWidth = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_width);
            }
            // The load result goes to the holder's avatarTarget, which decides how the image is
            // shown.
            ImageLoaderUtil.loadImage(holder.itemView.getContext(), avatarItem, vh.avatarTarget);
        }else if (getItemViewType(position) == 0) {
            final HdBabyDataItem item = (HdBabyDataItem) getItem(position);
            HdBabyHolder vh = (HdBabyHolder) holder;
            vh.setInfo(item);
            // Baby rows read the avatar from the nested mBabyItem and use the same size dimens as
            // relative rows.
            FileItem avatarItem = item.mBabyItem.avatarItem;
            if (avatarItem != null) {
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayHeight = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_height);
                avatarItem.displayWidth = holder.itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.hd_choose_relative_avatar_width);
            }
            ImageLoaderUtil.loadImage(holder.itemView.getContext(), avatarItem, vh.mAvatarTarget);
        }else if (getItemViewType(position) == 2) {
            HdRelativeErrorHolder vh = (HdRelativeErrorHolder) holder;
            TitleItem titleItem = (TitleItem) getItem(position);
            // Type 2 items are TitleItem objects whose title chooses between the network-error
            // prompt and the no-data prompt.
            vh.setInfo(titleItem);
        }
    }

    /**
     * Empty-state row. The title "error" shows the network-unavailable text and icon; any other
     * non-empty title shows the no-data text and icon.
     */
    public class HdRelativeErrorHolder extends BaseRecyclerHolder {
        MonitorTextView emptyPromptView;

        public HdRelativeErrorHolder(View itemView) {
            super(itemView);
            emptyPromptView = itemView.findViewById(R.id.tv_empty_prompt);
        }

        public void setInfo(TitleItem info) {
            // If the info is null or its title is empty, the view is not touched, so a recycled
            // holder keeps whatever text and icon it showed last.
            if (info != null && !info.title.isEmpty()) {
                int drawableId;
                String s;
                if(info.title.equals("error")){
                    s = getResources().getString(R.string.str_net_not_avaliable);
                    drawableId = R.drawable.ic_empty_no_net;
                }else{
                    s = getResources().getString(R.string.empty_prompt_no_data);
                    drawableId = R.drawable.ic_empty_no_data;
                }
                emptyPromptView.setText(s);
                // The icon goes in the top slot, so it sits above the prompt text.
                emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId , 0, 0);
            }
        }
    }

    public class HdBabyHolder extends BaseRecyclerHolder {
        RelativeLayout topLayout;
        ImageView avatarView;
        MonitorTextView changeView;
        MonitorTextView nickNameView;
        MonitorTextView ageView;
        MonitorTextView countView;
        /**
         * Set by setInfo and read by the click listener, so a tap always acts on the item bound
         * most recently.
         */
        private HdBabyDataItem babyData;

        public HdBabyHolder(View itemView) {
            super(itemView);
            topLayout = itemView.findViewById(R.id.change_baby_top_rl);
            avatarView = itemView.findViewById(R.id.head_img_iv);
            changeView = itemView.findViewById(R.id.change_baby_change);
            nickNameView = itemView.findViewById(R.id.nick_name_tv);
            ageView = itemView.findViewById(R.id.age_tv);
            countView = itemView.findViewById(R.id.change_baby_count);
            // The listener is attached once when the holder is created, not on each bind. It reads
            // babyData at click time, so a recycled holder reports the baby it now shows.
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (babyData != null && babyData.mBabyItem != null) {
                        onClickChangeBaby(babyData.mBabyItem);
                    }
                }
            });
        }

        public void setInfo(HdBabyDataItem babyItem) {
            // A null item or a null nested BabyItem is skipped completely, and babyData keeps its
            // earlier value.
            if (babyItem != null && babyItem.mBabyItem != null) {
                babyData = babyItem;
                BabyItem baby = babyItem.mBabyItem;
                nickNameView.setText(TextUtils.isEmpty(baby.nickName) ? "" : baby.nickName);
                // Pregnancy-type babies show a pregnancy age and other babies an ordinary age;
                // both are computed from the birthday by HDUtils.
                if (BabyDataUtils.isPregnancy(baby.babyType)) {
                    ageView.setText(HDUtils.getHdPgntBabyAge(getContext(), baby.birthday));
                } else {
                    ageView.setText(HDUtils.getHdBabyAge(getContext(), baby.birthday));
                }

                // Negative counts are clamped to zero, so an mCount of -2 shows as 0 and an mCount
                // of 3 shows as 3 in the format string.
                String countStr = getResources().getString(R.string.str_hd_setting_change_baby_count_param,
                        babyItem.mCount > 0 ? babyItem.mCount : 0);

                countView.setText(countStr);
            }
        }

        /**
         * Each holder has its own target, so a load finishing late only updates this holder's
         * avatar view.
         */
        public SimpleITarget<Drawable> mAvatarTarget = new SimpleITarget<Drawable>() {

            @Override
            public void loadResult(Drawable resource, int dpPx) {
                showAvatar(resource, dpPx);
            }

            public void showAvatar(Drawable resource, int dpPx) {
                // A null drawable falls back to the default avatar instead of leaving the previous
                // row's image in a recycled view.
                if (resource != null) {
                    avatarView.setImageDrawable(resource);
                } else {
                    avatarView.setImageResource(R.drawable.ic_default_avatar);
                }
            }
        };
    }
}
