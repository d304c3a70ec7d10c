/*
 * Feeds a RecyclerView with three kinds of rows, chosen by the base adapter's view type: a
 * statement, reason rows and a close button. Each holder looks up only the views that its type's
 * layout holds. Reason rows render HTML when they contain an anchor, send link taps through
 * BTMovementMethod to the caller's listener and then strip the link underlines. The close row gets
 * the caller's click listener. Both listeners are read at bind time, so set them before the rows
 * bind.
 */
package com.dw.btime.cancellation.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.cancellation.CancellationAccountItem;
import com.dw.btime.cancellation.Utils.CancellationUtils;

public class CancellationAccountAdapter extends BaseRecyclerAdapter {
    /**
     * These view type codes are shared by onCreateViewHolder, onBindViewHolder and the holder
     * constructor.
     */
    public final static int TYPE_STATEMENT = 0x1;
    public final static int TYPE_REASON = 0x2;
    public final static int TYPE_BTN_CLOSE = 0x3;
    private View.OnClickListener closeListener;
    private BTMovementMethod.OnBTMovementListener movementListener;

    public CancellationAccountAdapter(RecyclerView rv){

        super(rv);
    }
    public void setCloseListener(View.OnClickListener clickListener) {
        this.closeListener = clickListener;
    }
    public void setMovementListener(BTMovementMethod.OnBTMovementListener clickListener) {
        this.movementListener = clickListener;
    }
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATEMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_account_satement_item, parent, false);
            return new CancellationAccountViewHolder(v,TYPE_STATEMENT);
        } else if (viewType == TYPE_REASON) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_account_forbidden_item, parent, false);
            return new CancellationAccountViewHolder(v,TYPE_REASON);
        } else if (viewType == TYPE_BTN_CLOSE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_account_close_item, parent, false);
            return new CancellationAccountViewHolder(v,TYPE_BTN_CLOSE);
        }
        // This is reached only for a view type other than the three above.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Statement rows get no binding here, so they keep what their layout shows when it is
        // inflated.
        final int type = getItemViewType(position);
        final CancellationAccountViewHolder cancellationAccountViewHolder = (CancellationAccountViewHolder) holder;
        CancellationAccountItem item = (CancellationAccountItem) getItem(position);
        if(type == TYPE_REASON){

            cancellationAccountViewHolder.titleView.setBTText(item.getTitle());
            // Content is treated as HTML only when both "<a" and "</a>" appear in it. For example,
            // "see <a href=x>rules</a>" goes through Html.fromHtml with a 1.5 line spacing
            // multiplier. getContect must not return null here.
            if(item.getContect().contains("<a")&&item.getContect().contains("</a>")){
                cancellationAccountViewHolder.contentView.setText(Html.fromHtml(item.getContect()));
                cancellationAccountViewHolder.contentView.setLineSpacing(1f,1.5f);
            }else{
                cancellationAccountViewHolder.contentView.setText(item.getContect());
                // Holders are recycled, so the spacing read from the layout is restored here.
                // Without this, a row that once showed HTML would keep the 1.5 multiplier.
                cancellationAccountViewHolder.contentView.setLineSpacing(cancellationAccountViewHolder.defaultSpacingExtra, cancellationAccountViewHolder.defaultSpacingMult);
            }
            BTMovementMethod linkMovementMethod = BTMovementMethod.getInstance();
            // The listener set through setMovementListener is added on every bind, before the view
            // is given this method for link taps.
            linkMovementMethod.addOnBTMovementListener(movementListener);
            cancellationAccountViewHolder.contentView.setMovementMethod(linkMovementMethod);
            // This runs after the text and movement method are set, because it rewrites whatever
            // URL spans the view holds at that moment.
            CancellationUtils.clearUnderLink(cancellationAccountViewHolder.contentView);
        }else if(type == TYPE_BTN_CLOSE){

            cancellationAccountViewHolder.closeView.setOnClickListener(closeListener);
        }
    }

    class CancellationAccountViewHolder extends BaseRecyclerHolder{
        MonitorTextView contentView;
        MonitorTextView titleView;
        ImageView warningView;
        MonitorTextView closeView;
        /**
         * The line spacing of the reason layout as inflated, kept so that rows rebound with plain
         * text can be reset to it.
         */
        float defaultSpacingExtra;
        float defaultSpacingMult;

        public CancellationAccountViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only the views of this type's layout are looked up, and the other fields stay null.
         * onBindViewHolder reads only the fields that match the row's type.
         */
        public CancellationAccountViewHolder(View v, int type) {
            this(v);
            if(type == TYPE_STATEMENT){
                contentView = (MonitorTextView) v.findViewById(R.id.tv_content);
                titleView = (MonitorTextView) v.findViewById(R.id.tv_title);
                warningView = (ImageView) v.findViewById(R.id.iv_warning);
            }else if(type == TYPE_REASON){
                titleView = (MonitorTextView) v.findViewById(R.id.tv_title);
                contentView = (MonitorTextView) v.findViewById(R.id.tv_content);
                defaultSpacingExtra = contentView.getLineSpacingExtra();
                defaultSpacingMult = contentView.getLineSpacingMultiplier();
            }else if(type == TYPE_BTN_CLOSE){
                closeView = (MonitorTextView) v.findViewById(R.id.tv_close);
            }
        }
    }
}
