/*
 * Runs the horizontal, drag-sortable photo strip of the story editor. A single items list is
 * shared by the adapter and the DragRecyclerView, and it always ends with one trailing BaseItem(1)
 * entry that is not a photo. The static mCurrentIndex tracks the selected photo. Clicking a photo
 * moves the selection, pauses playback in BBStoryMainActivity and opens edit mode. Dragging
 * reports the swap to the activity. deletePhoto removes the entry whose close button was tapped
 * and shifts the selection to match.
 */
package com.dranoria.bbstory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.babystory.TPhotoInfo;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.life.BaseFragment;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseRecycleViewOnScrollListener;
import com.dranoria.bbstory.adapter.PhotoAdapter;
import com.dranoria.bbstory.drag.CustomLayoutManager;
import com.dranoria.bbstory.drag.DragRecyclerView;
import com.dranoria.bbstory.drag.OnExchangeListener;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.manager.BBStroyConfig;
import com.dranoria.bbstory.manager.LogEventManager;

import java.util.ArrayList;
import java.util.List;

public class BBStoryAdjustBarFragment extends BaseFragment {
    private boolean firstResume = true;
    /**
     * Static, so every instance of this fragment shares it; -1 means nothing is selected, and
     * onActivityCreated resets it to -1.
     */
    public static int mCurrentIndex = -1;
    public DragRecyclerView mRv;
    private PhotoAdapter photoAdapter;
    private List<BaseItem> items;
    /**
     * Set by outside code; the next resume after the first plays the show animation once and
     * clears the flag.
     */
    public boolean needAnimation;
    private ViewGroup adjustPop;
    /**
     * Makes sure the adjust overlay is posted at most once per fragment instance.
     */
    private boolean overlayShown;
    private ViewGroup bubbleLayout;
    private boolean bubbleShown;
    private ImageView closeBubbleView;
    public static BBStoryAdjustBarFragment newInstance() {
        Bundle args = new Bundle();
        BBStoryAdjustBarFragment fragment = new BBStoryAdjustBarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbstory_adjust_bar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustPop = (ViewGroup) findViewById(R.id.ll_bbstory_adjust_pop);
        DWViewUtils.setOnTouchListenerReturnTrue(adjustPop);

        mRv = view.findViewById(R.id.list_bbstory_adjust_bar);
        CustomLayoutManager manager = new CustomLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRv.setLayoutManager(manager);
        mRv.addOnScrollListener(new PauseRecycleViewOnScrollListener(SimpleImageLoader.with(this), true, null));

        bubbleLayout = view.findViewById(R.id.rl_bubble);
        closeBubbleView = view.findViewById(R.id.iv_close_bubble);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        items = new ArrayList<>();
        mCurrentIndex = -1;

        // True when the screen is shorter than 16:9. For example, 1080x1800 gives 1.667 (true),
        // while 1080x1920 gives 1.7777778, which is not less than the limit (false).
        boolean isMinHeight = BTScreenUtils.getScreenHeight(getContext()) * 1.0f / BTScreenUtils.getScreenWidth(getContext()) < 1.7777778f;

        photoAdapter = new PhotoAdapter(getMainActivity(), items, isMinHeight);

        mRv.setItemAnimator(new DefaultItemAnimator());
        // The strip and the adapter get the same list object; setTPhotoInfoList clears it in place
        // rather than replacing it, so both keep seeing its contents.
        mRv.setmItems(items);
        mRv.setPhotoAdapter(photoAdapter);

        mRv.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                if (items != null) {
                    if (position >= 0 && position < items.size()) {
                        // A click on the row that is already selected returns at once and also
                        // skips the overlay check below.
                        if (mCurrentIndex == position){
                            return;
                        }
                        //清除原本的选中态
                        for(int i = 0; i < items.size(); i++){
                            BaseItem data = items.get(i);
                            if(data instanceof PhotoAdapter.PhotoItem){
                                ((PhotoAdapter.PhotoItem)data).isSelected = (i == position);
                            }
                        }
                        if(photoAdapter != null) {
                            photoAdapter.notifyItemChanged(position);
                            // Redraws the previously selected row as well, before mCurrentIndex is
                            // overwritten with the new position.
                            photoAdapter.notifyItemChanged(mCurrentIndex);
                        }

                        mCurrentIndex = position;
                        setEditPhoto();

                    }
                }

                // Reached for every click that is not a repeat of the current selection, including
                // positions outside the list.
                if(overlayShown){
                    return;
                }

                if(BBStoryModule.getInstance().getConfig().isBBStoryAdjustOverlayFirst()){
                    // The flag is set before posting, so fast repeated clicks cannot queue the
                    // overlay twice.
                    overlayShown = true;
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BBStoryMainActivity context = getMainActivity();
                            if (context != null) {
                                context.showAdjustOverlay();
                            }
                        }
                    });
                }
            }
        });

        mRv.setExchangeListener(new OnExchangeListener() {
            @Override
            public void onDragging() {

            }

            @Override
            public void onExchange(int startPosition, int endPosition) {
                // Dropping an item back where it started counts as no change.
                if(startPosition == endPosition){
                    return;
                }
                if (startPosition != -1 && endPosition != -1) {
                    // A zero delay runs the body after the current message finishes. The body then
                    // finds the isSelected item in the list's current order, so mCurrentIndex
                    // follows the selected photo if the drag moved it.
                    LifeApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BBStoryMainActivity context = getMainActivity();
                            if (context != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    BaseItem data = items.get(i);
                                    if(data instanceof PhotoAdapter.PhotoItem){
                                        if (((PhotoAdapter.PhotoItem) data).isSelected) {
                                            mCurrentIndex = i;
                                            break;
                                        }
                                    }
                                }

                                context.changePhotoIndex(startPosition, endPosition);
                                //事件(拖动排序)
                                LogEventManager.logBbstoryV3(context.getPageNameWithId(), "Drag", context.getLogTrackInfo(), null);
                            }
                        }
                    }, 0);
                }

            }
        });

        mRv.setOnItemTouchListener(new DragRecyclerView.onItemTouchListener() {
            @Override
            public void onTouch() {
                // Only the first touch hides the hint bubble; the listener then removes itself.
                if(touched){
                    return;
                }
                bubbleLayout.setVisibility(View.GONE);
                touched = true;
                mRv.removeOnItemTouchListener();
            }
        });
    }

    /**
     * Set on the first touch of the strip, after which the touch listener is removed.
     */
    private boolean touched;

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the show animation waits 150 ms, and needAnimation is cleared so a
        // pending request does not play it a second time.
        if (firstResume) {
            firstResume = false;
            needAnimation = false;
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimation();
                }
            }, 150);
        } else {
            if (needAnimation) {
                needAnimation = false;
                showAnimation();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (photoAdapter != null) {
            photoAdapter.onDetach();
        }
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    /**
     * Returns null when the context is missing or is not a BBStoryMainActivity, so every caller
     * checks for null.
     */
    private BBStoryMainActivity getMainActivity() {
        BBStoryMainActivity activity = null;
        if (getContext() != null && getContext() instanceof BBStoryMainActivity) {
            activity = (BBStoryMainActivity) getContext();
        }
        return activity;
    }

    //显示动画
    public void showAnimation() {
        if(mRv != null) {
            DWViewUtils.setViewVisible(mRv);
            mRv.clearAnimation();
            // Without a context no animation resource can be loaded, so the strip is only made
            // visible.
            if (getContext() != null) {
                Animation mShowAction = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_tab_show);
                mRv.startAnimation(mShowAction);
            } else {
                DWViewUtils.setViewVisible(mRv);
            }
        }
    }

    //隐藏动画
    public void hideAnimation() {
        if(mRv != null) {
            mRv.clearAnimation();
            if (getContext() != null) {
                Animation mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.bbstory_tab_hide);
                mRv.startAnimation(mHiddenAction);
            } else {
                // Without a context the strip is hidden at once instead of through an animation.
                DWViewUtils.setViewInVisible(mRv);
            }
        }
    }

    /**
     * Clears the selection. It does nothing when nothing is selected or the index is outside the
     * list; otherwise it unflags that item and redraws its row.
     */
    public void resetCurrentIndex(){
        if(mCurrentIndex < 0 || items == null || mCurrentIndex >= items.size()){
            return;
        }
        int index = mCurrentIndex;
        mCurrentIndex = -1;
        if(photoAdapter != null){
            BaseItem data = items.get(index);
            if(data instanceof PhotoAdapter.PhotoItem){
                ((PhotoAdapter.PhotoItem)data).isSelected = false;
            }
            photoAdapter.notifyItemChanged(index);
        }
    }

    public int getCurrentIndex(){
        return mCurrentIndex;
    }

    public void setEditPhoto(){
        TPhotoInfo currentPhotoInfo = null;
        // Using size() - 1 leaves out the trailing entry. With three photos the list size is 4, so
        // indices 0 to 2 are valid.
        if(items != null && mCurrentIndex >= 0 && mCurrentIndex < items.size() - 1){
            BaseItem data = items.get(mCurrentIndex);
            if(data instanceof PhotoAdapter.PhotoItem){
                currentPhotoInfo = ((PhotoAdapter.PhotoItem) data).mTPhotoInfo;
            }
        }
        BBStoryMainActivity context = getMainActivity();
        if(context != null){
            // Playback is paused on every call, but edit mode opens only when a photo was found at
            // the current index.
            context.pauseBBStory();
            if(currentPhotoInfo != null){
                context.setEditMode(currentPhotoInfo);
            }
        }

    }

    /**
     * Removes the entry at the position stored by the adapter when a close button was tapped.
     * Returns that position, or -1 when it is out of range.
     */
    public int deletePhoto(){
        int clickClosePosition = PhotoAdapter.mClickClosePosition;
        boolean selectChange = false;
        if (items != null && clickClosePosition >= 0 && clickClosePosition < items.size() ) {
            items.remove(clickClosePosition);
            if (mCurrentIndex == clickClosePosition && mCurrentIndex >= 0) {
                selectChange = true;
                // If the selected photo was removed, the selection moves back when it now falls on
                // or past the trailing entry. For example, with A, B, C and the trailing entry,
                // deleting a selected C at 2 leaves size 3, so the selection becomes 1 (B).
                // Deleting the only photo leaves size 1 and sets it to -1.
                if (mCurrentIndex >= items.size() - 1) {
                    mCurrentIndex = items.size() - 2;
                }
            } else if (clickClosePosition < mCurrentIndex && clickClosePosition >= 0) {
                mCurrentIndex = mCurrentIndex - 1;
            }
            if(photoAdapter != null){
                photoAdapter.notifyItemRemoved(clickClosePosition);
            }
            // This only redraws the row at the new index; no isSelected flag is changed here.
            if(selectChange && photoAdapter != null){
                photoAdapter.notifyItemChanged(mCurrentIndex);
            }
            return clickClosePosition;
        }

        return -1;

    }

    /**
     * Rebuilds the list from infoList and skips null entries. selectIndex is compared with the
     * index in infoList, so nulls before it shift where the selected item lands. mCurrentIndex is
     * not changed here.
     */
    public void setTPhotoInfoList(List<TPhotoInfo> infoList, int selectIndex) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        if (infoList != null && !infoList.isEmpty()) {
            for (int i = 0; i < infoList.size(); i++) {
                TPhotoInfo pi = infoList.get(i);
                if (pi != null) {
                    PhotoAdapter.PhotoItem item = new PhotoAdapter.PhotoItem(pi, 0);
                    item.isSelected = (selectIndex == i);
                    items.add(item);
                }
            }
        }
        // The trailing non-photo entry is appended even when infoList is null or empty.
        items.add(new BaseItem(1));
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        // The hint bubble is shown at most once per instance, and only when the config allows it.
        if(bubbleShown){
            return;
        }
        if(BBStroyConfig.getInstance().isShowBubble()){
            showBubble();
        }

    }

    private void showBubble() {
        if(bubbleLayout != null){
            bubbleLayout.setVisibility(View.VISIBLE);
            bubbleShown = true;
            // Records in the config that the bubble has been shown.
            BBStroyConfig.getInstance().saveBubbleShowTime();
        }
        if(closeBubbleView != null){
            closeBubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the bubble only hides it; the touch listener on the strip stays in
                    // place until the first touch.
                    bubbleLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public String getPageNameWithId() {
        BBStoryMainActivity context = getMainActivity();
        if(context != null){
            return context.getPageNameWithId();
        }
        // Used when the fragment is not attached to BBStoryMainActivity; it builds the name from
        // the inherited mPageId.
        return "Bbstory_Main##" + mPageId;
    }
}
