/*
 * Edits an EditText's text for an emoji panel, either inserting the text form of a clicked smiley
 * or deleting the unit before the cursor. The unit deleted can be an image placeholder, a
 * predefined expression or a single character. Both paths produce the new text and cursor
 * position, then share one tail. The tail checks the text against any LengthFilter limit, turns it
 * into smiley spans through SmileyParser, sets it back and places the cursor. getImgPlaceholder
 * supplies the fixed-length pattern used to recognise image placeholders when deleting.
 */
package com.dw.btime.config.utils;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.R;
import com.dw.btime.config.view.TagMonitorEditText;

import java.lang.reflect.Field;

public class EmojiUtils {

    /**
     * 处理表情列表item的点击事件, 包括表情删除功能
     */
    public static void onExpressionItemClick( SmileyParser smileyParser, EditText editText, int imageResId, int maxTextCount, boolean deleted ) {

        if( editText == null ) {
            return;
        }
        int start = 0;
        String text = "";
        // Delete mode. In most cases the Editable is changed in place and text is refreshed from
        // it.
        if( deleted ) {
            text = editText.getText().toString();
            if( TextUtils.isEmpty( text ) ) {
                return;
            }

            int mImgPlaceholderLength = getImgPlaceholder().length();
            // 光标位置
            start = editText.getSelectionStart();
            // With a selection in a TagMonitorEditText, a soft-keyboard DEL key event is sent so
            // that view handles the removal itself. Other EditTexts fall through and delete
            // relative to the selection start.
            if( start < editText.getSelectionEnd() ) {
                // 删除选中的文字
                if( editText instanceof TagMonitorEditText ) {
                    editText.dispatchKeyEvent( new KeyEvent( 0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE ) );
                    return;
                }
            }

            if( start == 0 ) {
                return;
            }
            // With the cursor after the first character, only the local string is shortened, not
            // the Editable. The change takes effect when setText runs below.
            if( start == 1 ) {
                text = text.substring( start, text.length() );
                start--;
            } else if( start > 1 && start < mImgPlaceholderLength ) {
                int expressionLength = DWUtils.checkExpression( start, text );
                if( expressionLength <= 0 ) {
                    text = editText.getEditableText().delete( start - 1, start ).toString();
                    start--;
                } else {
                    text = editText.getEditableText().delete( start - expressionLength, start ).toString();
                    start -= expressionLength;
                }
            } else if( start >= mImgPlaceholderLength ) {
                // The placeholder is "[img000]", 8 characters. When the 8 characters before the
                // cursor start with "[img" and end with "]", the whole placeholder is removed at
                // once.
                String imgPlaceholder = text.substring( start - mImgPlaceholderLength, start );
                if( !TextUtils.isEmpty( imgPlaceholder ) && imgPlaceholder.startsWith( "[img" ) && imgPlaceholder.endsWith( "]" ) ) {
                    text = editText.getEditableText().delete( start - mImgPlaceholderLength, start ).toString();
                    start -= mImgPlaceholderLength;
                } else {
                    int expressionLength = DWUtils.checkExpression( start, text );
                    if( expressionLength <= 0 ) { // 删除正常文本 单字符
                        text = editText.getEditableText().delete( start - 1, start ).toString();
                        start--;
                    } else { // 删除预定义表情
                        text = editText.getEditableText().delete( start - expressionLength, start ).toString();
                        start -= expressionLength;
                    }
                }
            }

        } else {

            int curPos = editText.getSelectionStart();
            String smileyText = smileyParser.getText( imageResId ).toString();
            int smileyTextLength = 0;
            if( !TextUtils.isEmpty( smileyText ) ) {
                smileyTextLength = smileyText.length();
            }

            // The limit is inclusive of maxTextCount. For example, with max 500, 495 existing
            // characters and a 5-character smiley, 500 ≥ 500, so a tip is shown and nothing is
            // inserted.
            if( editText.getText().length() + smileyTextLength >= maxTextCount ) {
                ConfigCommonUtils.showTipInfo( editText.getContext(), R.string.str_comment_text_count_limit );
                return;
            }
            text = editText.getText().toString();
            // The smiley is inserted at the cursor, and the new cursor position is set just after
            // it.
            if( curPos < 0 || curPos == text.length() ) {// 无光标或光标在末尾，直接追加
                text += smileyText;
            } else {
                text = text.substring( 0, curPos ) + smileyText
                        + text.substring( curPos, text.length() );
            }
            if( TextUtils.isEmpty( text ) ) {
                return;
            }
            start = curPos + smileyText.length();
        }

        // LengthFilter does not expose its limit through a public method here, so its mMax field
        // is read reflectively. Only the first LengthFilter is considered because of the break. If
        // reflection fails, the check is skipped.
        InputFilter[] filters = editText.getFilters();
        int maxLength = 0;
        if( filters != null ) {
            for( InputFilter filter : filters ) {
                if( filter instanceof InputFilter.LengthFilter ) {
                    Class<? extends InputFilter.LengthFilter> aClass = ( (InputFilter.LengthFilter) filter ).getClass();
                    Field mMax;// 通过反射读取 LengthFilter 的最大长度
                    try {
                        mMax = aClass.getDeclaredField( "mMax" );
                        mMax.setAccessible( true );
                        maxLength = (Integer) mMax.get( filter );
                        // Text over the filter's limit is abandoned without setText. Otherwise the
                        // filter would cut the tail and drop trailing smiley images.
                        if( text.length() > maxLength ) {
                            return;// 不然会把后面的表情图片丢弃
                        }
                    } catch( NoSuchFieldException e ) {
                    } catch( IllegalAccessException e ) {
                    } catch( IllegalArgumentException e ) {
                    }
                    break;
                }
            }
        }
        // The plain text is turned into image spans. A null or empty result clears the field.
        CharSequence spannable = smileyParser.addSmileySpans( editText.getContext(), text, false );
        if( spannable == null || TextUtils.isEmpty( spannable.toString() ) ) {
            editText.setText( "" );
            return;
        }
        try {
            editText.setText( spannable );
            editText.requestFocus();
            // setSelection can throw if start exceeds the new text length. The surrounding catch
            // ignores that, leaving the text set.
            if( start >= 0 ) {// 移动指针到插入的表情图片之后
                editText.setSelection( start );
            } else {// 光标指针移至初始
                editText.setSelection( 0 );
            }
        } catch( Exception e ) {
        }
    }

    /**
     * Builds "[img" plus three "0" characters plus "]", giving "[img000]" of length 8. Deletion
     * relies on that length to locate placeholders.
     */
    private static String getImgPlaceholder() {
        String mImgPlaceholder = "[img";
        for( int i = 0; i < 3; i++ ) {
            mImgPlaceholder += "0";
        }
        mImgPlaceholder += "]";
        return mImgPlaceholder;
    }


}
