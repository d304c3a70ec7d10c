/*
 * A smiley panel sized to match the soft keyboard. Its height comes from the stored keyboard
 * height, never below a default, and that height sets the spacing of an 8-column RecyclerView grid
 * of smileys. Edit texts are registered with bindEt, and a smiley tap or the delete button acts on
 * the first focused registered field through EmojiUtils. Sizes are computed at construction and
 * the grid is built once the child views are inflated; updateExpressionBar redoes both when a new
 * keyboard height arrives.
 */
package com.dw.btime.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.EmojiUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionBar extends RelativeLayout {
    /**
     * Each pair holds a bound field and the source type passed on to EmojiUtils. List order
     * decides which field wins if several report focus.
     */
    private List<Pair<EditText, Integer>> boundEditTexts;
    private int defaultHeight;

    //表情layout距离ExpressionBar底部高度
    private int bottomHeight;
    private int indicatorHeight;
    private int gridPadding;
    private RecyclerListView recyclerView;
    private FrameLayout deleteButton;

    private SmileyParser smileyParser;
    private SmileyAdapter adapter;
    private GridLayoutManager layoutManager;
    private List<BaseItem> items;
    private int gridItemSize;
    /**
     * This is the width of one horizontal gap between grid cells, not a cell width; each cell gets
     * half of it as its left and right margin.
     */
    private int itemWidth;
    /**
     * Vertical gap between rows, used as each cell's bottom margin and as part of the first row's
     * top margin.
     */
    private int rowSpacing;
    private int barHeight;

    public ExpressionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimensions();
    }

    public ExpressionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimensions();
    }

    /**
     * Runs from both constructors, so the sizes are known before onFinishInflate builds the grid.
     */
    private void loadDimensions() {
        boundEditTexts = new ArrayList<>();
        defaultHeight = getResources().getDimensionPixelSize(R.dimen.expression_bar_default_height);
        bottomHeight =  getResources().getDimensionPixelSize(R.dimen.expression_bar_bottom_height);
        indicatorHeight =  getResources().getDimensionPixelSize(R.dimen.indicator_height);
        gridPadding = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_padding);
        gridItemSize = getResources().getDimensionPixelSize(R.dimen.expression_bar_gridview_item_size_wh);
        computeSizes();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling boundEditTexts makes both click handlers return early; a later bindEt call
        // creates a fresh list.
        clearResources();
        boundEditTexts = null;
        smileyParser = null;
    }

    /**
     * Detaching the adapter from the RecyclerView lets it release its views; the other steps only
     * drop references so setupGrid can rebuild from scratch.
     */
    private void clearResources() {
        if(recyclerView != null){
            recyclerView.setAdapter(null);
        }
        if(layoutManager != null){
            layoutManager = null;
        }
        if(adapter != null){
            adapter = null;
        }
        if(items != null){
            items.clear();
            items = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views must be found before initSmileyParser, because setupGrid attaches the adapter
        // and listeners to them.
        recyclerView = findViewById(R.id.rv_expression);
        deleteButton = findViewById(R.id.fl_delete);
        initSmileyParser();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            // barHeight was computed in the constructor, so the bar takes the keyboard height as
            // soon as it is inflated.
            layoutParams.height = barHeight;
            this.setLayoutParams(layoutParams);
        }
    }

    private void computeSizes() {
        /**
         * 表情宫格高度： barHeight - 显示点高度 * 2 - 距离bar底部高度
         */
        int keyboardHeight = ConfigSp.getInstance().getKeyBoardHeight();
        //存储的键盘高度小于默认高度时使用默认高度
        barHeight = keyboardHeight < defaultHeight? defaultHeight : keyboardHeight;
        // With barHeight 800, indicatorHeight 20 and bottomHeight 40, the grid gets 800 - 40 - 40
        // = 720 px; with gridItemSize 100, rowSpacing is (720 - 400) / 5 = 64.
        int gridHeight = barHeight - indicatorHeight * 2 - bottomHeight;
        // 每行8个格子，7个水平间隙；4行，5个垂直间隙
        int gridWidth = BTScreenUtils.getScreenWidth(getContext()) - gridPadding * 2;
        // For a 1080 px screen and gridPadding 20, gridWidth is 1040 and the gap is (1040 - 800) /
        // 7 = 34 after integer division.
        itemWidth = (gridWidth - gridItemSize * 8) / 7;
        rowSpacing =  (gridHeight - gridItemSize * 4 ) / 5;

    }

    private void initSmileyParser() {
        smileyParser = SmileyParser.getInstance();
        setupGrid();
    }

    /**
     * Each call starts by clearing the old adapter and items, so this can run again after a size
     * change. Every smiley becomes a SmileyItem of type 1001, the only type SmileyAdapter inflates
     * itself.
     */
    private void setupGrid() {
        clearResources();
        items = new ArrayList<>();
        for (int i = 0 ; i < SmileyParser.DEFAULT_SMILEY_RES_IDS_V2.length ; i ++){
            SmileyItem item = new SmileyItem(1001, SmileyParser.DEFAULT_SMILEY_RES_IDS_V2[i]);
            items.add(item);
        }
        adapter = new SmileyAdapter(recyclerView);
        adapter.setItems(items);
        layoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // The adapter position is passed as the smiley index, and only the first focused
                // bound field receives it.
                if(boundEditTexts == null || boundEditTexts.isEmpty()){
                    return;
                }
                for (Pair<EditText, Integer> pair : boundEditTexts) {
                    if (pair != null && pair.first != null && pair.first.isFocused()) {
                        onExpressionItemClick(position, pair.first, pair.second, false);
                        return;
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(boundEditTexts == null || boundEditTexts.isEmpty()){
                    return;
                }
                for (Pair<EditText, Integer> pair : boundEditTexts) {
                    if (pair != null && pair.first != null && pair.first.isFocused()) {
                        // Delete passes index -1 with the delete flag set, so no smiley index is
                        // involved.
                        onExpressionItemClick(-1, pair.first, pair.second, true);
                        return;
                    }
                }
            }
        });
        // Cells carry half a gap on each side, so the side padding is reduced by that half to keep
        // the outer edge at gridPadding; with the numbers above it is 20 - 17 = 3.
        int padding = gridPadding - itemWidth / 2;
        recyclerView.setPadding(padding, 0 ,padding, 0);
    }

    /**
     * A null field is rejected with an exception, and a null source type falls back to 2000.
     * Values from bindEt are boxed ints and never null.
     */
    protected void onExpressionItemClick(int iIndex, final EditText desEt, final Integer from, boolean delete) {
        if (desEt == null) {
            throw new NullPointerException("do you have bind desEt?");
        }
        int type = from == null? 2000 : from;
        EmojiUtils.onExpressionItemClick(smileyParser, desEt, iIndex, type, delete);
    }

    public void bindEt(EditText et, int from) {
        Pair<EditText, Integer> item = new Pair<>(et, from);
        if (boundEditTexts == null) {
            boundEditTexts = new ArrayList<>();
        }
        boundEditTexts.add(item);
    }

    public EditText getCurHaveFoucsEdt() {
        if(boundEditTexts == null || boundEditTexts.isEmpty()){
            return null;
        }
        for (Pair<EditText, Integer> pair : boundEditTexts) {
            if (pair != null && pair.first != null && pair.first.isFocused()) {
                return pair.first;
            }
        }
        return null;
    }

    /**
     * @param height 最新键盘高度
     */
    public void updateExpressionBar(int height) {
        // Heights below the default, or equal to the current bar height, are ignored. Otherwise
        // the height is saved, sizes are recomputed and the grid is rebuilt before the layout
        // height changes. setupGrid and the holders read the new gap values, so computeSizes must
        // come first.
        if(height >= defaultHeight && height != barHeight){
            ConfigSp.getInstance().setKeyBoardHeight(height);
            computeSizes();
            setupGrid();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = barHeight;
                this.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Applies the same rule as computeSizes to a fresh ConfigSp read, without changing any field.
     */
    public int getLockHeight() {
        int keyboardHeight = ConfigSp.getInstance().getKeyBoardHeight();
        return keyboardHeight < defaultHeight ?  defaultHeight : keyboardHeight;
    }

    class SmileyAdapter extends BaseRecyclerAdapter {
        public SmileyAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 1001 matches the item type set in setupGrid; other view types fall through to the
            // base adapter.
            if(viewType == 1001){
                View view = LayoutInflater.from(context).inflate(R.layout.expression_item, parent, false);
                return new SmileyHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            BaseItem item = items.get(position);
            if (holder instanceof SmileyHolder) {
                if(item instanceof SmileyItem){
                    ((SmileyHolder) holder).bind(((SmileyItem) item), position);
                }
            }
            super.onBindViewHolder(holder, position);
        }
    }

    class SmileyHolder extends BaseRecyclerHolder {
        private ImageView image;

        public SmileyHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_expression);
        }

        public void bind(SmileyItem item, int position) {
            image.setImageResource(item.resId);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) image.getLayoutParams();
            //第一行空出 display point垂直区域。
            int top = position <= 7 ? rowSpacing + ScreenUtils.dp2px(getContext(), 3.0F) : 0;
            int bottom = rowSpacing;
            // Positions 0 to 7 form the first row of the 8-column grid and get an extra top margin
            // of rowSpacing plus 3 dp. Half a gap on each side of every cell adds up to one full
            // gap between neighbours.
            layoutParams.setMargins(itemWidth / 2, top, itemWidth / 2, bottom);
            image.setLayoutParams(layoutParams);
        }
    }

}
