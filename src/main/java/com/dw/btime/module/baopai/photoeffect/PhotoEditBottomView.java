/*
 * Drives the adjust panel: a row of cells, a bottom bar with close and confirm, and a top
 * container holding one seek bar. Picking a cell, by tapping it or through setCurrentTab, records
 * currentCell, refreshes the cell highlights, rebuilds the top bar and fires onSelect. A cell of
 * type 5 gets a MosaicSeekBar whose level clicks go to updateMosaicBar. Any other type gets a
 * PhotoEditSeekBar whose values go to updateSeekBar together with the current cell type. After a
 * selection, exactly one of seekBarView and mosaicSeekBar is non-null; before any selection both
 * are null.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.photoeditview.EditCellView;
import com.dw.btime.module.baopai.view.photoeditview.MosaicSeekBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditBottomBar;
import com.dw.btime.module.baopai.view.photoeditview.PhotoEditSeekBar;

import java.util.List;

public class PhotoEditBottomView extends LinearLayout {
    private LinearLayout cellContainer;
    private ViewGroup topBarContainer;
    private PhotoEditBottomBar bottomBar;
    private PhotoEditSeekBar seekBarView;
    private MosaicSeekBar mosaicSeekBar;

    /**
     * Built once in the constructor; setCurrentTab indexes into it, and each cell's click listener
     * captures its position in it.
     */
    private List<EditCellView> cellViews;
    private OnAdjustBarAction adjustBarAction;
    /**
     * Null until the first selection, so getCurrentItemType returns 0 and resume does nothing
     * until then.
     */
    private EditCellView currentCell;

    public PhotoEditBottomView(Context context) {
        this(context, null);
    }

    public PhotoEditBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_photo_edit, this);
        setOrientation(LinearLayout.VERTICAL);
        cellContainer = findViewById(R.id.ll_edit_cell_container);
        topBarContainer = findViewById(R.id.fl_top_bar_container);
        cellViews = EditCellView.buildCellViewList(getContext(), cellContainer);
        bottomBar = findViewById(R.id.ll_bottom_bar);
        bottomBar.setTitle(R.string.bp_adjust);

        bottomBar.setOnBottomClickListener(new PhotoEditBottomBar.OnBottomClickListener() {
            @Override
            public void onCloseClick() {
                if (null != adjustBarAction) {
                    adjustBarAction.onCancel();
                }
            }

            @Override
            public void onConfirmClick() {
                if (null != adjustBarAction) {
                    adjustBarAction.onConfirm();
                }
            }
        });

        // Runs with no current cell, so all cells start unselected and the top container stays
        // empty until setCurrentTab is called.
        refreshCells(true);

    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes are ignored; for example, with five cells, index 5 or -1 returns
        // without any change.
        if (index < 0 || index >= cellViews.size()) {
            return;
        }
        // Reselecting the current cell returns early, so its seek bar is not rebuilt and onSelect
        // does not fire twice.
        if (null != currentCell && currentCell == cellViews.get(index)) {
            return;
        }

        // currentCell must be assigned before refreshCells and setupAdjustBar, because both read
        // it.
        currentCell = cellViews.get(index);
        refreshCells(false);
        setupAdjustBar();

        if (null != adjustBarAction) {
            adjustBarAction.onSelect(currentCell.type, currentCell);
        }
    }

    /**
     * Does nothing while the mosaic bar is active or before any selection. The offset is not
     * stored, and each non-mosaic selection creates a fresh seek bar, so callers apply it again
     * after switching.
     */
    public void setFloatValueOffset(int offset) {
        if (seekBarView != null) seekBarView.setFloatValueOffset(offset);
    }

    /**
     * With isInit true, which is only the constructor's call, clears the container and adds each
     * cell's view. Later calls only update the highlights and rebind the click listeners.
     */
    private void refreshCells(boolean isInit) {
        if (isInit) {
            cellContainer.removeAllViews();
        }
        if (null != cellViews && !cellViews.isEmpty()) {
            for (int i = 0; i < cellViews.size(); i++) {
                final EditCellView cell = cellViews.get(i);
                final int index = i;
                if (isInit) {
                    cellContainer.addView(cell.itemView);
                }
                if (currentCell == cell) {
                    cell.setSelect(true);
                } else {
                    cell.setSelect(false);
                }
                // The listener captures the loop index, so a tap goes through setCurrentTab with
                // its range and reselect checks.
                cell.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentTab(index);
                    }
                });
            }
        }
    }

    private void setupAdjustBar() {
        // Clears the previous bar so the container never holds both kinds at once.
        topBarContainer.removeAllViews();
        // type 5 is the mosaic cell
        boolean isMosaic = (currentCell.type == 5);

        if (isMosaic) {
            mosaicSeekBar = new MosaicSeekBar(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            topBarContainer.addView(mosaicSeekBar, lp);

            // Nulled so getSeekBarView and setFloatValueOffset see no adjust bar while the mosaic
            // bar is shown.
            seekBarView = null;

            mosaicSeekBar.setMosaicClickListener(new MosaicSeekBar.OnMosaicClickListener() {
                @Override
                public void onLevelClick(boolean isErase, int level) {
                    if (null != adjustBarAction) {
                        adjustBarAction.updateMosaicBar(isErase, level);
                    }
                }
            });

        } else {//调节
            seekBarView = new PhotoEditSeekBar(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            topBarContainer.addView(seekBarView, lp);

            mosaicSeekBar = null;

            seekBarView.setOnValueChangedListener(new PhotoEditSeekBar.OnValueChanged() {
                @Override
                public void onValueChange(int currentValue) {
                    if (null != adjustBarAction) {
                        // Reads currentCell at change time, which is always the cell this bar was
                        // built for, since switching cells replaces the bar.
                        adjustBarAction.updateSeekBar(currentCell.type, currentValue);
                    }
                }
            });
        }


    }

    /**
     * Null before the first selection and while a mosaic cell is selected.
     */
    public PhotoEditSeekBar getSeekBarView() {
        return seekBarView;
    }

    public View getMosaicSeekBar() {
        return mosaicSeekBar;
    }


    public void setOnAdjustBarActionListener(OnAdjustBarAction listener) {
        this.adjustBarAction = listener;
    }

    /**
     * Returns 0 when no cell has been selected yet.
     */
    public int getCurrentItemType() {
        if (null != currentCell) {
            return currentCell.type;
        }
        return 0;
    }

    /**
     * Re-sends onSelect for the current cell without rebuilding the bar or changing the selection.
     */
    public void resume() {
        if (currentCell != null && adjustBarAction != null) {
            adjustBarAction.onSelect(currentCell.type, currentCell);
        }
    }

    public interface OnAdjustBarAction {
        void updateSeekBar(int type, int value);

        void updateMosaicBar(boolean isErase, int level);

        void onConfirm();

        void onCancel();

        /**
         * Fires on each change of selection, and again from resume, with the cell's type and the
         * cell itself.
         */
        void onSelect(int type, EditCellView cell);
    }
}
