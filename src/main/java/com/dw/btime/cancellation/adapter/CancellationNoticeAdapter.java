/*
 * Feeds a RecyclerView with four kinds of rows, picked by the base adapter's view type: a
 * statement, numbered reason rows, a contact row and a next button. Each holder looks up only the
 * views its layout holds, and binding fills just those views. The contact row renders HTML when it
 * holds an anchor; otherwise it shows plain text with a top margin. In both cases it sends link
 * taps to the caller's movement listener and strips link underlines. The next row gets the
 * caller's click listener.
 */
package com.dw.btime.cancellation.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.cancellation.CancellationNoticeItem;
import com.dw.btime.cancellation.Utils.CancellationUtils;

public class CancellationNoticeAdapter extends BaseRecyclerAdapter {

    /**
     * onCreateViewHolder, onBindViewHolder and the holder constructor all branch on these codes.
     * Only TYPE_BTN_NEXT is public.
     */
    private static final int TYPE_STATEMENT = 0x1;
    private static final int TYPE_REASON = 0x2;
    private static final int TYPE_CONTACT = 0x3;
    private View.OnClickListener nextListener;
    private BTMovementMethod.OnBTMovementListener movementListener;
    private Context context;
    public final static int TYPE_BTN_NEXT = 0x4;

    public CancellationNoticeAdapter(RecyclerView rv, Context c) {
        super(rv);
        context = c;
    }

    public void setNextListener(View.OnClickListener clickListener) {
        this.nextListener = clickListener;
    }

    public void setMovementListener(BTMovementMethod.OnBTMovementListener clickListener) {
        this.movementListener = clickListener;
    }

    /**
     * The top margin in dp for plain-text contact rows. It is converted to pixels with dp2px each
     * time a row binds.
     */
    private final int topMarginDp = 32;
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_STATEMENT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_notice_statement_item, parent, false);
            return new CancellationNoticeViewHolder(v, TYPE_STATEMENT);
        } else if (viewType == TYPE_REASON) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_notice_content_item, parent, false);
            return new CancellationNoticeViewHolder(v, TYPE_REASON);
        } else if (viewType == TYPE_CONTACT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_notice_introduction_item, parent, false);
            return new CancellationNoticeViewHolder(v, TYPE_CONTACT);
        } else if (viewType == TYPE_BTN_NEXT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancellaction_notice_next_btn_item, parent, false);
            return new CancellationNoticeViewHolder(v, TYPE_BTN_NEXT);
        }
        // This is reached only for a view type outside the four above.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        final int type = getItemViewType(position);
        final CancellationNoticeViewHolder cancellationNoticeViewHolder = (CancellationNoticeViewHolder) holder;
        final CancellationNoticeItem item = (CancellationNoticeItem) getItem(position);
        if (type == TYPE_STATEMENT) {
            cancellationNoticeViewHolder.contentView.setBTText(item.getContect());
        } else if (type == TYPE_REASON) {

            // The number shown is the raw adapter position. For example, with a statement row at
            // position 0, the reason rows read 1, 2, 3.
            cancellationNoticeViewHolder.numberView.setBTText("" + position);
            // VISIBLE is set back in the other branch because holders are recycled, so a row
            // hidden for empty content may later show text.
            if (TextUtils.isEmpty(item.getContect())) {
                cancellationNoticeViewHolder.contentView.setVisibility(View.GONE);
            } else {
                cancellationNoticeViewHolder.contentView.setVisibility(View.VISIBLE);
                cancellationNoticeViewHolder.contentView.setBTText(item.getContect());
            }
            cancellationNoticeViewHolder.titleView.setBTText(item.getTitle());
        } else if (type == TYPE_CONTACT) {
            // HTML is used only when both "<a" and "</a>" appear in the content. getContect must
            // not return null here.
            if (item.getContect().contains("<a") && item.getContect().contains("</a>")) {
                cancellationNoticeViewHolder.contentView.setText(Html.fromHtml(item.getContect()));
            } else {
                //需要动态设置layout的属性，需要先获取当前的layout的布局参数
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) cancellationNoticeViewHolder.contentView.getLayoutParams();
                // All four margins are overwritten, so left, right and bottom become 0 whatever
                // the layout declared. For example, topMarginDp 32 becomes 64px at a density of 2.
                linearParams.setMargins(0, BTScreenUtils.dp2px(context,topMarginDp),0,0);// 依次为left、top、right、bottom
                cancellationNoticeViewHolder.contentView.setLayoutParams(linearParams); //使layout更改的属性生效
                cancellationNoticeViewHolder.contentView.setBTText(item.getContect());
            }
            // Link taps in the contact text go through this method, which carries the caller's
            // listener. clearUnderLink runs last so that it sees the final spans.
            BTMovementMethod linkMovementMethod = BTMovementMethod.getInstance();
            linkMovementMethod.addOnBTMovementListener(movementListener);
            cancellationNoticeViewHolder.contentView.setMovementMethod(linkMovementMethod);
            CancellationUtils.clearUnderLink(cancellationNoticeViewHolder.contentView);
        } else if (type == TYPE_BTN_NEXT) {
            cancellationNoticeViewHolder.nextButton.setOnClickListener(nextListener);
        }

    }

    class CancellationNoticeViewHolder extends BaseRecyclerHolder {
        MonitorTextView contentView;
        MonitorTextView titleView;
        MonitorTextView numberView;
        Button nextButton;

        public CancellationNoticeViewHolder(View itemView) {
            super(itemView);
        }

        public CancellationNoticeViewHolder(View v, int type) {
            this(v);
            // The statement and contact layouts share one tv_content lookup. Fields that are not
            // looked up for a type stay null, and binding never reads them for that type.
            if (type == TYPE_STATEMENT || type == TYPE_CONTACT) {

                contentView = (MonitorTextView) v.findViewById(R.id.tv_content);
            } else if (type == TYPE_REASON) {
                titleView = (MonitorTextView) v.findViewById(R.id.tv_title);
                contentView = (MonitorTextView) v.findViewById(R.id.tv_content);
                numberView = (MonitorTextView) v.findViewById(R.id.tv_number);
            } else if (type == TYPE_BTN_NEXT) {
                nextButton = (Button) v.findViewById(R.id.btn_next);
            }
        }
    }
}
