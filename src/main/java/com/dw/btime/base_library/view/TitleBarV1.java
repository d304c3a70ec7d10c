/*
 * A reusable title bar that inflates one layout holding a centered title, a left slot, a right
 * slot and a bottom line, and fills the two slots from XML attributes or by later calls. The
 * constructors read the styled attributes into the mode and resource fields, inflate the layout,
 * then look up the child views and build each slot whose mode is not NONE. Each public add method
 * appends one new child to a slot group, records the slot's mode and keeps a reference only to
 * that child; removeLeft and removeRight clear a group and its fields. Touches on the whole bar go
 * to a GestureDetector: a confirmed single tap becomes performClick and reaches the title click
 * listener, and a double tap reaches the double-click listener.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.utils.ViewUtils;

public class TitleBarV1 extends RelativeLayout {
    /**
     * Slot mode codes, compared with the integers read for the left and right attributes; NONE is
     * also the default when an attribute is absent, so that slot stays empty.
     */
    private static final int NONE = -1;
    private static final int TEXT = 0;
    private static final int IMAGE = 1;
    private static final int BUTTON = 2;
    private static final int IMAGE_TEXT = 3;
    /**
     * One handler on the main looper is shared by every instance and passed to each
     * GestureDetector, so the detector's delayed tap-confirmation messages run on the UI thread
     * even if the view is built elsewhere.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 12dp converted to pixels once in init; it becomes the outer padding of text slots and the
     * outer margin of buttons.
     */
    private int dp12;
    private GestureDetector mGestureDetector;
    private OnClickTitleListener mOnClickTitleListener;
    private OnDoubleClickTitleListener mOnDoubleClickTitleListener;
    private OnLeftItemClickListener mOnLeftItemClickListener;
    private OnRightItemClickListener mOnRightItemClickListener;
    /**
     * Current mode of each slot. XML sets it first, each add method overwrites it, and the
     * setRight methods act only when it matches their kind.
     */
    private int left = NONE;
    private int right = NONE;
    /**
     * Attribute values for both slots. Zero means unset: resource ids are applied only when
     * greater than 0 and colors only when not 0, so a color given as fully transparent black (0)
     * leaves the layout's own color.
     */
    private int leftImageRes;
    private int leftTextRes;
    private int leftTextColor;
    private int leftButtonTextColor;
    private int leftButtonBg;
    private int rightTextRes;
    private int rightTextColor;
    private int rightButtonTextColor;
    private int rightButtonBg;
    private int rightImageRes;

    /**
     * View references. After a slot is built, only the field for that slot's current mode is
     * non-null and the other two are set to null.
     */
    private View rootView;
    private ImageView leftIv;
    private MonitorTextView leftTv;
    private Button leftBtn;
    private ViewGroup leftGroup;
    private MonitorTextView titleTv;
    private ImageView rightIv;
    private MonitorTextView rightTv;
    private Button rightBtn;
    private ViewGroup rightGroup;
    private ImageView btLine;

    /**
     * Both constructors run the same init after the superclass has applied its own attributes.
     */
    public TitleBarV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarV1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes must be read before inflation, because initView ends by building the slots from
     * the fields filled here. The root is inflated without attaching, then added with width -1
     * (MATCH_PARENT), the title_bar_height dimension as height, and pinned to the top.
     */
    private void init(Context context, AttributeSet attrs) {
        dp12 = BTScreenUtils.dp2px(getContext(), 12.0f);
        // The detector is the only path by which the title listeners are reached; see the touch
        // listener in initView.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the touch listener claim the gesture, so
                // the later move and up events keep arriving and taps can be recognised.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Fires on the second tap of a double tap and passes the title bar itself, not the
                // touched child.
                if (mOnDoubleClickTitleListener != null)
                    mOnDoubleClickTitleListener.onDoubleClickTitle(TitleBarV1.this);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Called only after the double-tap timeout passes with no second tap, so a single
                // click on the bar is reported with that delay; performClick runs the listener set
                // in initView.
                return TitleBarV1.this.performClick();
            }
        }, mainHandler);
        // The typed array is recycled right after all twelve values are copied into fields, so it
        // is not read again later.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBarV1);
        left = typedArray.getInt(R.styleable.TitleBarV1_left, NONE);
        right = typedArray.getInt(R.styleable.TitleBarV1_right, NONE);
        leftTextRes = typedArray.getResourceId(R.styleable.TitleBarV1_left_text, 0);
        leftTextColor = typedArray.getColor(R.styleable.TitleBarV1_left_text_color, 0);
        leftImageRes = typedArray.getResourceId(R.styleable.TitleBarV1_left_image, 0);
        leftButtonBg = typedArray.getResourceId(R.styleable.TitleBarV1_left_button_bg, 0);
        leftButtonTextColor = typedArray.getColor(R.styleable.TitleBarV1_left_button_text_color, 0);
        rightTextRes = typedArray.getResourceId(R.styleable.TitleBarV1_right_text, 0);
        rightTextColor = typedArray.getColor(R.styleable.TitleBarV1_right_text_color, 0);
        rightImageRes = typedArray.getResourceId(R.styleable.TitleBarV1_right_image, 0);
        rightButtonBg = typedArray.getResourceId(R.styleable.TitleBarV1_right_button_bg, 0);
        rightButtonTextColor = typedArray.getColor(R.styleable.TitleBarV1_right_button_text_color, 0);
        typedArray.recycle();
        // Passing this as parent with attachToRoot false lets the layout's root params resolve,
        // while the explicit params below decide its real size.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bt_title_bar_v1, this, false);
        LayoutParams frameParams = new LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        frameParams.addRule(ALIGN_PARENT_TOP);
        addView(rootView, frameParams);
        initView();
    }

    private void initView() {
        titleTv = rootView.findViewById(R.id.title_bar_title);
        // Every touch on the bar goes to the detector first; when the detector reports an event as
        // handled, the view's own onTouchEvent is skipped for it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // Reached through performClick from onSingleTapConfirmed; v is this title bar.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTitleListener != null)
                    mOnClickTitleListener.onClickTitle(v);
            }
        });
        leftGroup = rootView.findViewById(R.id.title_bar_left);
        // The left group as a whole is clickable, so a tap anywhere in the slot, whatever it
        // holds, reaches the left listener, which is checked at click time and may be set later.
        leftGroup.setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLeftItemClickListener != null) {
                    mOnLeftItemClickListener.onLeftItemClick(v);
                }
            }
        }));
        rightGroup = rootView.findViewById(R.id.title_bar_right);
        // Same wiring for the right group and the right listener.
        rightGroup.setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRightItemClickListener != null) {
                    mOnRightItemClickListener.onRightItemClick(v);
                }
            }
        }));
        btLine = rootView.findViewById(R.id.bt_line);
        // Runs last because it needs leftGroup and rightGroup to have been looked up.
        addLeftOrRightIfNeed();
    }

    private void addLeftOrRightIfNeed() {
        // Skips both slots when neither attribute was given; otherwise both builders run, and each
        // does nothing for a slot whose mode is NONE.
        if (left == NONE && right == NONE) {
            return;
        }
        addLeft();
        addRight();
    }


    /**
     * Builds the left slot from the XML fields. For example, with left = IMAGE_TEXT and both text
     * and image ids set, one text view is added with 12dp left padding and the image drawn on its
     * left side.
     */
    private void addLeft() {
        if (left == TEXT) {
            leftTv = addText(leftGroup);
            addPaddingIfNeed(leftTv, true);
            if (leftTextRes > 0)
                leftTv.setText(leftTextRes);
            if (leftTextColor != 0) {
                leftTv.setTextColor(leftTextColor);
            }
            leftIv = null;
            leftBtn = null;
        } else if (left == IMAGE) {
            leftIv = addImage(leftGroup);
            if (leftImageRes > 0) {
                leftIv.setImageResource(leftImageRes);
            }
            leftTv = null;
            leftBtn = null;
        } else if (left == BUTTON) {
            leftBtn = addButton(leftGroup);
            addLayoutParamsIfNeed(leftBtn, true);
            if (leftTextRes > 0)
                leftBtn.setText(leftTextRes);
            if (leftButtonBg > 0)
                leftBtn.setBackgroundResource(leftButtonBg);
            if (leftButtonTextColor != 0)
                leftBtn.setTextColor(leftButtonTextColor);
            leftIv = null;
            leftTv = null;
        } else if (left == IMAGE_TEXT) {
            leftTv = addText(leftGroup);
            addPaddingIfNeed(leftTv, true);
            if (leftTextRes > 0) {
                leftTv.setText(leftTextRes);
            }
            if (leftTextColor != 0) {
                leftTv.setTextColor(leftTextColor);
            }
            if (leftImageRes > 0) {
                leftTv.setCompoundDrawablesWithIntrinsicBounds(leftImageRes, 0, 0, 0);
            }
            leftIv = null;
            leftBtn = null;
        }
    }

    /**
     * Mirror of addLeft for the right slot: padding goes on the right edge, and in IMAGE_TEXT mode
     * the drawable is placed to the right of the text.
     */
    private void addRight() {
        if (right == TEXT) {
            rightTv = addText(rightGroup);
            addPaddingIfNeed(rightTv, false);
            if (rightTextRes > 0) {
                rightTv.setText(rightTextRes);
            }
            if (rightTextColor != 0) {
                rightTv.setTextColor(rightTextColor);
            }
            rightIv = null;
            rightBtn = null;
        } else if (right == IMAGE) {
            rightIv = addImage(rightGroup);
            if (rightImageRes > 0) {
                rightIv.setImageResource(rightImageRes);
            }
            rightTv = null;
            rightBtn = null;
        } else if (right == BUTTON) {
            rightBtn = addButton(rightGroup);
            addLayoutParamsIfNeed(rightBtn, false);
            if (rightTextRes > 0)
                rightBtn.setText(rightTextRes);
            if (rightButtonBg > 0)
                rightBtn.setBackgroundResource(rightButtonBg);
            if (rightButtonTextColor != 0) {
                rightBtn.setTextColor(rightButtonTextColor);
            }
            rightTv = null;
            rightIv = null;
        } else if (right == IMAGE_TEXT) {
            rightTv = addText(rightGroup);
            addPaddingIfNeed(rightTv, false);
            if (rightTextRes > 0) {
                rightTv.setText(rightTextRes);
            }
            if (rightTextColor != 0) {
                rightTv.setTextColor(rightTextColor);
            }
            if (rightImageRes > 0) {
                rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, rightImageRes, 0);
            }
            rightIv = null;
            rightBtn = null;
        }
    }

    /**
     * Replaces all four paddings, not just one edge: the left slot gets (dp12, 0, 0, 0) and the
     * right slot (0, 0, dp12, 0), so any padding from the inflated item layout is lost.
     */
    private void addPaddingIfNeed(View view, boolean left) {
        if (null == view) {
            return;
        }
        view.setPadding(left ? dp12 : 0, 0, left ? 0 : dp12, 0);
    }

    /**
     * Gives buttons an outer margin instead of padding, so their background keeps its size. The
     * cast needs the slot groups to produce LinearLayout params; only the outer margin is written
     * and the other margins keep their layout values.
     */
    private void addLayoutParamsIfNeed(View view, boolean left) {
        if (null == view) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (null == params) {
            // Fallback when the view has no params yet: wrap the text width and fill the slot
            // height.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (left) {
            params.leftMargin = dp12;
        } else {
            params.rightMargin = dp12;
        }
        view.setLayoutParams(params);
    }

    /**
     * The three item builders inflate against the group so the item's XML layout params are
     * generated by that group, then append the item after any existing children; earlier items are
     * not removed.
     */
    private MonitorTextView addText(ViewGroup parent) {
        MonitorTextView textView = (MonitorTextView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_text, parent, false);
        parent.addView(textView);
        return textView;
    }

    private ImageView addImage(ViewGroup parent) {
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_image, parent, false);
        parent.addView(imageView);
        return imageView;
    }

    private Button addButton(ViewGroup parent) {
        Button button = (Button) LayoutInflater.from(getContext()).inflate(R.layout.title_bar_button, parent, false);
        parent.addView(button);
        return button;
    }

    /**
     * Listener setters: passing null turns the event off, since every callback is checked for null
     * when the event fires.
     */
    public void setOnDoubleClickTitleListener(OnDoubleClickTitleListener listener) {
        mOnDoubleClickTitleListener = listener;
    }

    public void setOnClickTitleListener(OnClickTitleListener listener) {
        mOnClickTitleListener = listener;
    }

    public void setOnLeftItemClickListener(OnLeftItemClickListener listener) {
        mOnLeftItemClickListener = listener;
    }

    public void setOnRightItemClickListener(OnRightItemClickListener listener) {
        mOnRightItemClickListener = listener;
    }

    /**
     * Clears every child of the left group, custom items included, and resets the mode and the XML
     * values, so the later setters and the IMAGE checks of updateLeftImage find nothing to act on.
     */
    public void removeLeft() {
        if (leftGroup != null) {
            leftGroup.removeAllViews();
        }
        leftIv = null;
        leftTv = null;
        leftBtn = null;
        left = NONE;
        leftImageRes = 0;
        leftTextRes = 0;
        leftTextColor = 0;
        leftButtonTextColor = 0;
        leftButtonBg = 0;
    }

    /**
     * Right-side counterpart of removeLeft; after it, the setRight methods are no-ops because
     * right is NONE.
     */
    public void removeRight() {
        if (rightGroup != null) {
            rightGroup.removeAllViews();
        }
        rightIv = null;
        rightTv = null;
        rightBtn = null;
        right = NONE;
        rightImageRes = 0;
        rightTextRes = 0;
        rightTextColor = 0;
        rightButtonTextColor = 0;
        rightButtonBg = 0;
    }

    /**
     * Unlike the XML path, the color is always applied, so passing 0 makes the text transparent; a
     * resId of 0 or less keeps the text from the item layout. The view is appended, so call
     * removeLeft first to replace existing content.
     */
    public MonitorTextView addLeftText(int resId, int color) {
        left = TEXT;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (resId > 0)
            leftTv.setText(resId);
        leftTv.setTextColor(color);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * String variant: null or empty content keeps the layout's text, and the color is always
     * applied.
     */
    public MonitorTextView addLeftText(String content, int color) {
        left = TEXT;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (!TextUtils.isEmpty(content))
            leftTv.setText(content);
        leftTv.setTextColor(color);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * Image slot; a resId of 0 or less leaves the image view with whatever the item layout
     * defines.
     */
    public ImageView addLeftImage(int resId) {
        left = IMAGE;
        leftIv = addImage(leftGroup);
        if (resId > 0)
            leftIv.setImageResource(resId);
        leftTv = null;
        leftBtn = null;
        return leftIv;
    }

    /**
     * Works only while the left slot holds a plain image view, that is after an IMAGE build; text
     * and button modes leave leftIv null.
     */
    public void updateLeftImage(int resId) {
        if (leftIv != null && resId > 0)
            leftIv.setImageResource(resId);
    }

    /**
     * Button with explicit text, background and color; a background of 0 or less keeps the item
     * layout's background, while the color is always set.
     */
    public Button addleftButton(int resId, int bg, int color) {
        left = BUTTON;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (resId > 0)
            leftBtn.setText(resId);
        if (bg > 0)
            leftBtn.setBackgroundResource(bg);
        leftBtn.setTextColor(color);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    public Button addleftButton(String content, int bg, int color) {
        left = BUTTON;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (!TextUtils.isEmpty(content))
            leftBtn.setText(content);
        if (bg > 0)
            leftBtn.setBackgroundResource(bg);
        leftBtn.setTextColor(color);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * Default-styled button: the bg_title_bar_right background and opaque white text (0xffffffff)
     * are always applied, whichever side it is on.
     */
    public Button addleftButton(String content) {
        left = BUTTON;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (!TextUtils.isEmpty(content))
            leftBtn.setText(content);
        leftBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftBtn.setTextColor(0xffffffff);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    public Button addleftButton(int resId) {
        left = BUTTON;
        leftBtn = addButton(leftGroup);
        addLayoutParamsIfNeed(leftBtn, true);
        if (resId > 0)
            leftBtn.setText(resId);
        leftBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        leftBtn.setTextColor(0xffffffff);
        leftTv = null;
        leftIv = null;
        return leftBtn;
    }

    /**
     * Text with an icon at its left, set at the drawable's intrinsic size; an image of 0 or less
     * adds no icon.
     */
    public MonitorTextView addLeftImageText(String content, int color, int image) {
        left = IMAGE_TEXT;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (!TextUtils.isEmpty(content))
            leftTv.setText(content);
        leftTv.setTextColor(color);
        if (image > 0)
            leftTv.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * Resource-id variant; a content id of 0 or less keeps the layout's text.
     */
    public MonitorTextView addLeftImageText(int content, int color, int image) {
        left = IMAGE_TEXT;
        leftTv = addText(leftGroup);
        addPaddingIfNeed(leftTv, true);
        if (content > 0)
            leftTv.setText(content);
        leftTv.setTextColor(color);
        if (image > 0)
            leftTv.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
        leftIv = null;
        leftBtn = null;
        return leftTv;
    }

    /**
     * Right-side text; the 12dp padding goes on the right edge so the text sits in from the bar's
     * right side.
     */
    public MonitorTextView addRightText(int resId, int textColor) {
        right = TEXT;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (resId > 0)
            rightTv.setText(resId);
        rightTv.setTextColor(textColor);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    public MonitorTextView addRightText(String content, int textColor) {
        right = TEXT;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (!TextUtils.isEmpty(content))
            rightTv.setText(content);
        rightTv.setTextColor(textColor);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * Right image slot; the later updateRightImage works only after this or an IMAGE build from
     * XML.
     */
    public ImageView addRightImage(int resId) {
        right = IMAGE;
        rightIv = addImage(rightGroup);
        if (resId > 0)
            rightIv.setImageResource(resId);
        rightTv = null;
        rightBtn = null;
        return rightIv;
    }

    /**
     * Right button with explicit text, background and color; its 12dp margin goes on the right.
     */
    public Button addRightButton(int resId, int bg, int color) {
        right = BUTTON;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (resId > 0)
            rightBtn.setText(resId);
        if (bg > 0)
            rightBtn.setBackgroundResource(bg);
        rightBtn.setTextColor(color);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    public Button addRightButton(String content, int bg, int color) {
        right = BUTTON;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (!TextUtils.isEmpty(content))
            rightBtn.setText(content);
        if (bg > 0)
            rightBtn.setBackgroundResource(bg);
        rightBtn.setTextColor(color);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * Default-styled right button with the same fixed background and white text as the left
     * default.
     */
    public Button addRightButton(String content) {
        right = BUTTON;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (!TextUtils.isEmpty(content))
            rightBtn.setText(content);
        rightBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightBtn.setTextColor(0xffffffff);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    public Button addRightButton(int content) {
        right = BUTTON;
        rightBtn = addButton(rightGroup);
        addLayoutParamsIfNeed(rightBtn, false);
        if (content > 0)
            rightBtn.setText(content);
        rightBtn.setBackgroundResource(R.drawable.bg_title_bar_right);
        rightBtn.setTextColor(0xffffffff);
        rightTv = null;
        rightIv = null;
        return rightBtn;
    }

    /**
     * Right text with the icon after the text, on its right side.
     */
    public MonitorTextView addRightImageText(String content, int color, int image) {
        right = IMAGE_TEXT;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (!TextUtils.isEmpty(content))
            rightTv.setText(content);
        rightTv.setTextColor(color);
        if (image > 0)
            rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    public MonitorTextView addRightImageText(int content, int color, int image) {
        right = IMAGE_TEXT;
        rightTv = addText(rightGroup);
        addPaddingIfNeed(rightTv, false);
        if (content > 0)
            rightTv.setText(content);
        rightTv.setTextColor(color);
        if (image > 0)
            rightTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, image, 0);
        rightIv = null;
        rightBtn = null;
        return rightTv;
    }

    /**
     * Replaces the title; unlike the int variant there is no guard on the content.
     */
    public void setTitleText(String title) {
        if (titleTv != null)
            titleTv.setText(title);
    }

    /**
     * An id of 0 or less is ignored and the current title stays.
     */
    public void setTitleText(int resId) {
        if (titleTv != null && resId > 0)
            titleTv.setText(resId);
    }

    public void setTitleTextColor(int color) {
        if (titleTv != null)
            titleTv.setTextColor(color);
    }

    /**
     * Exposes the bottom line view so callers can style it beyond the two helpers below.
     */
    public ImageView getBtLine() {
        return btLine;
    }

    /**
     * Custom items are appended beside any built item and change no mode field, so the setters
     * ignore them; removeLeft clears them.
     */
    public void addLeftCustomItem(View view) {
        if (leftGroup != null && view != null) {
            leftGroup.addView(view);
        }
    }

    /**
     * Returns the inflated view so the caller can wire it, or null when the group is missing or
     * the layout id is 0 or less.
     */
    public View addLeftCustomItem(int layoutId) {
        if (leftGroup == null || layoutId <= 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, leftGroup, false);
        leftGroup.addView(view);
        return view;
    }

    /**
     * Shows or hides the line through ViewUtils; nothing happens if the layout had no bt_line
     * view.
     */
    public void setBtLineVisible(boolean show) {
        if (btLine != null) {
            if (show) {
                ViewUtils.setViewVisible(btLine);
            } else {
                ViewUtils.setViewGone(btLine);
            }
        }
    }

    /**
     * Colors the line by replacing its background with a plain color.
     */
    public void setBottomLineColor(int color) {
        if (btLine != null) {
            btLine.setBackgroundColor(color);
        }
    }

    /**
     * Same as the left custom item, but appended to the right group.
     */
    public void addRightCustomItem(View view) {
        if (rightGroup != null && view != null) {
            rightGroup.addView(view);
        }
    }

    public View addRightCustomItem(int layoutId) {
        if (rightGroup == null || layoutId <= 0) {
            return null;
        }
        View view = LayoutInflater.from(getContext()).inflate(layoutId, rightGroup, false);
        rightGroup.addView(view);
        return view;
    }

    /**
     * Sets the color on the inflated root, not on this outer layout, so it covers only the bar's
     * fixed height.
     */
    public void setTitleBarBackgroundColor(int color) {
        if (rootView != null) {
            rootView.setBackgroundColor(color);
        }
    }

    /**
     * Returns null when the root is missing; it can also be null if the layout sets no background.
     */
    public Drawable getTitleBarBackground() {
        if (rootView != null) {
            return rootView.getBackground();
        }
        return null;
    }

    /**
     * Any failure while reading the title, such as a missing title view, is logged and yields null
     * rather than an exception.
     */
    public String getTitleText() {
        String result = null;
        try {
            result = titleTv.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The title as a TextView, or null when the layout had no title view.
     */
    public TextView getTitleView() {
        if (titleTv != null) {
            return titleTv;
        }
        return null;
    }

    /**
     * mutate gives this view its own drawable state, so changing alpha (0 to 255) does not fade
     * other views that share the same background resource. A missing background throws inside the
     * try and is only logged.
     */
    public void updateAlpha(int alpha) {
        try {
            if (rootView != null) {
                rootView.getBackground().mutate().setAlpha(alpha);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only while the right slot holds a plain image view and resId is greater than 0.
     */
    public void updateRightImage(int resId) {
        if (rightIv != null && resId > 0)
            rightIv.setImageResource(resId);
    }

    /**
     * Overwrites the title color with gray RGB(51, 51, 51) at the given alpha, e.g. alpha 128
     * gives 0x80333333, so any color from setTitleTextColor is lost.
     */
    public void updateTitleAlpha(int alpha) {
        if (titleTv != null) {
            titleTv.setTextColor(Color.argb(alpha, 51, 51, 51));
        }
    }

    /**
     * Toggles the title view through ViewUtils; unlike the other title methods, there is no null
     * check on titleTv here.
     */
    public void setTitleTextViewVisible(boolean visible) {
        if (visible) {
            ViewUtils.setViewVisible(titleTv);
        } else {
            ViewUtils.setViewGone(titleTv);
        }
    }

    /**
     * The setRight methods act only when the right mode matches: after addRightImageText the mode
     * is IMAGE_TEXT, so these text setters do nothing even though rightTv exists.
     */
    public void setRightTextEnable(boolean enable) {
        if (right == TEXT) {
            if (rightTv != null) {
                rightTv.setEnabled(enable);
            }
        }
    }

    public void setRightTextContent(String contentStr) {
        if (right == TEXT) {
            if (rightTv != null) {
                rightTv.setText(contentStr);
            }
        }
    }

    public void setRightTextColor(int color) {
        if (right == TEXT) {
            if (rightTv != null) {
                rightTv.setTextColor(color);
            }
        }
    }

    /**
     * Button counterparts: used only while the right slot is in BUTTON mode.
     */
    public void setRightButtonText(String text) {
        if (right == BUTTON) {
            if (rightBtn != null) {
                rightBtn.setText(text);
            }
        }
    }

    public void setRightButtonTextColor(int color) {
        if (right == BUTTON) {
            if (rightBtn != null) {
                rightBtn.setTextColor(color);
            }
        }
    }

    /**
     * Receives the title bar itself, as passed from onDoubleTap.
     */
    public interface OnDoubleClickTitleListener {
        void onDoubleClickTitle(View view);
    }

    /**
     * Receives the title bar, since the click listener is set on this view.
     */
    public interface OnClickTitleListener {
        void onClickTitle(View view);
    }

    /**
     * Called from the left group's click listener; the slot's contents do not change which
     * listener runs.
     */
    public interface OnLeftItemClickListener {
        void onLeftItemClick(View view);
    }

    public interface OnRightItemClickListener {
        void onRightItemClick(View view);
    }
}
