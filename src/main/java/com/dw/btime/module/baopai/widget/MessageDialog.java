/*
 * Builds a dialog whose texts and listeners are set before it is shown and read in onCreate, where
 * only the sticker text input style builds a layout. For that style, onCreate inflates the input
 * layout and sizes it to 90% of the screen width. It fills the editor and buttons from message,
 * positiveText and negativeText, and reports line-count changes to a TextLineListener. When shown,
 * the cursor moves to the end of the text and the soft keyboard is requested. A button click
 * reports through MessageListener, passing the edited text for OK, then dismisses.
 */
package com.dw.btime.module.baopai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.utils.ScaleUtils;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener{
	public static final int STYLE_DIALOG_HOR = 0;	//水平按钮
	public static final int STYLE_DIALOG_VER = 1;	//垂直按钮
	public static final int STYLE_STICKER_INPUT = 2; //文字编辑

    private String positiveText, negativeText;
    private String title;
    private String message;
	private int style;
    private boolean defaultTitle = true;
    private String inputText;
    private MessageListener messageListener;
    private TextLineListener lineListener;

    private Context context;
    private EditText inputEdit;
    private Button okButton;
    private Button cancelButton;
    private RelativeLayout rootLayout;
    private RelativeLayout.LayoutParams inputLayoutParams;
    private LinearLayout buttonLayout;
    private int margin;

	public MessageDialog(Context context) {
		super(context, R.style.updateDialogTheme);
	}

	/**
	 * Stores the context that the resource-id setters and onCreate read, and the scaled margin put
	 * around the input field.
	 */
	public MessageDialog(Context context, int style) {
		this(context);
        this.context = context;
		this.style = style;
		this.title = "";
        this.inputText = null;
		this.margin = ScaleUtils.scale(48);
	}

	public void setOnBtnListener(MessageListener listener) {
		this.messageListener = listener;
	}

    public void setLineListener(TextLineListener lineListener) {
        this.lineListener = lineListener;
    }

	public void setPositive(String text) {
        positiveText = text;
	}

    public void setPositive(int resid) {
        positiveText = context.getString(resid);
    }

	public void setNegative(String text) {
        negativeText = text;
	}

	public void setTitle(String title) {
        defaultTitle = false;
		this.title = title;
	}

    @Override
    public void setTitle(int titleId) {
        defaultTitle = false;
        this.title = context.getString(titleId);
    }

	/**
	 * For the sticker input style this becomes the editor's starting text; an empty or null
	 * message leaves the editor as inflated.
	 */
	public void setMessage(String msg) {
		this.message = msg;
	}

    public void setMessage(int msgId) {
        this.message = context.getString(msgId);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        if (style == STYLE_STICKER_INPUT) {
            setContentView(R.layout.sticker_input_dialog);
            // compute layout parameters
            rootLayout = (RelativeLayout) findViewById(R.id.dialog_root);
            inputEdit = (EditText) findViewById(R.id.et_input);
            buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
            okButton = (Button) findViewById(R.id.btn_ok);
            cancelButton = (Button) findViewById(R.id.btn_cancel);

            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // Example: on a 1080-pixel-wide screen the root becomes 972 pixels wide; the cast
            // drops any fraction.
            params.width = (int) (metrics.widthPixels * 0.9f);
            rootLayout.setPadding(ScaleUtils.scale(25),
                    ScaleUtils.scale(11),
                    ScaleUtils.scale(25),
                    ScaleUtils.scale(60));
            rootLayout.setLayoutParams(params);

            inputLayoutParams = (RelativeLayout.LayoutParams)inputEdit.getLayoutParams();
            // The scaled 48-unit margin goes left, top and right of the editor, with a 16-unit gap
            // below it.
            inputLayoutParams.setMargins(margin, margin, margin, ScaleUtils.scale(16));
            inputEdit.setLayoutParams(inputLayoutParams);
            // beforeTextChanged records how many characters are about to be replaced, and
            // onTextChanged records how many replace them.
            inputEdit.addTextChangedListener(new TextWatcher() {
                private int currentCount;
                private int prevCount;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    currentCount = count;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                    prevCount = count;
                    currentCount = count;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (lineListener != null) {
                        // deleteOne is true when fewer characters came in than went out: deleting
                        // one character gives 0 < 1, true, and typing one gives 1 < 0, false. The
                        // line count is read after the edit.
                        lineListener.onLineChange(inputEdit.getLineCount(), (currentCount < prevCount) ? true : false);
                    }
                }
            });

            // Set after the watcher is attached, so a non-empty message already produces one
            // onLineChange call.
            if (!TextUtils.isEmpty(message)) {
                inputEdit.setText(message);
            }

            // Buttons keep their layout texts when no custom text was given.
            if (!TextUtils.isEmpty(positiveText)) {
                okButton.setText(positiveText);
            }

            if (!TextUtils.isEmpty(negativeText)) {
                cancelButton.setText(negativeText);
            }

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            // Deferred until the dialog shows: the cursor goes to the end of the text, then the
            // editor gets an implicit soft-keyboard request.
            this.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    //set cursor position
                    Editable editable = inputEdit.getText();
                    if (editable != null) {
                        inputEdit.setSelection(editable.length());
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });

        }
	}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            if (messageListener != null) {
                // inputText is only refreshed for the input style; other styles pass the null set
                // in the constructor.
                if (style == STYLE_STICKER_INPUT) {
                    Editable editable = inputEdit.getText();
                    if (editable != null) {
                        inputText = editable.toString();
                    }
                }
                messageListener.onPositive(inputText);
            }
            dismiss();

        } else if (id == R.id.btn_cancel) {
            if (messageListener != null) {
                messageListener.onNegative();
            }
            dismiss();
        }
    }

    /**
     * Button callbacks; onPositive receives the editor text for the input style, otherwise null.
     */
    public interface MessageListener {
        void onPositive(String inputText);
        void onNegative();
        void onCancel();
    }

    /**
     * line is the editor's line count after an edit; deleteOne tells whether the edit removed
     * characters.
     */
    public interface TextLineListener{
        void onLineChange(int line, boolean deleteOne);
    }


}
