/*
 * Maps chat text to drawable resource ids for inline faces and emoji. init reads a string-array
 * resource and binds each custom face string to the icon array by position. Single code points and
 * two-char sequences are looked up in tables that the static block fills once. All tables are
 * static, so every instance shares them, including the one getInstance returns. init must run
 * before getQQfaceResource finds anything; each lookup returns 0 when nothing matches, and the
 * SoftBank and special-bounds methods always report nothing.
 */
package com.dw.btime.base_library.view.text.qqfaceview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import com.dw.btime.base_library.R;

import java.util.HashMap;

public class QQFaceManager implements IQMUIQQFaceManager {
    /**
     * Maps custom face text to a drawable id; it is empty until init runs, and each init call
     * rebuilds it from scratch.
     */
    private static final HashMap<String, Integer> sQQFaceMap = new HashMap<>();
    /**
     * Keyed by a single int code point; SparseIntArray returns 0 for an absent key, which
     * getEmojiResource relies on.
     */
    private static final SparseIntArray singleEmojisMap = new SparseIntArray();
    /**
     * Keyed by a two-char string holding the pair of UTF-16 surrogate units of one supplementary
     * character.
     */
    private static final HashMap<String, Integer> doubleEmojisMap = new HashMap<>();
    /**
     * Created when the class loads; it holds no state of its own because all tables are static.
     */
    private static QQFaceManager sQDQQFaceManager = new QQFaceManager();

    /**
     * Icons in the order their text appears in the qbb_custom_expression array: entry i pairs with
     * string i. Inserting or reordering an entry here shifts every later mapping, and the count
     * must equal that array's length or init throws.
     */
    public static final int[] sIconIds_V2 = {
            R.drawable.face_001,
            R.drawable.face_002,
            R.drawable.face_003,
            R.drawable.face_004,
            R.drawable.face_005,
            R.drawable.face_006,
            R.drawable.face_007,
            R.drawable.face_008,
            R.drawable.face_009,
            R.drawable.face_010,
            R.drawable.face_011,
            R.drawable.face_012,
            R.drawable.face_013,
            R.drawable.face_014,
            R.drawable.face_015,
            R.drawable.face_016,
            R.drawable.face_017,
            R.drawable.face_018,
            R.drawable.face_019,
            R.drawable.face_020,
            R.drawable.face_021,
            R.drawable.face_022,
            R.drawable.face_023,
            R.drawable.face_024,
            R.drawable.face_025,
            R.drawable.face_026,
            R.drawable.face_027,
            R.drawable.face_028,
            R.drawable.face_029,
            R.drawable.face_030,
            R.drawable.face_031,
            R.drawable.face_032,
            R.drawable.face_033,
            R.drawable.face_034,
            R.drawable.face_035,
            R.drawable.face_036,
            R.drawable.face_037,
            R.drawable.face_038,
            R.drawable.face_039,
            R.drawable.face_040,
            R.drawable.face_041,
            R.drawable.face_042,
            R.drawable.face_043,
            R.drawable.face_044,
            R.drawable.face_045,
            R.drawable.face_046,
            R.drawable.face_047,
            R.drawable.face_048,
            R.drawable.face_049,
            R.drawable.face_050,
            R.drawable.face_051,
            R.drawable.face_052,
            R.drawable.face_053,
            R.drawable.face_054,
            R.drawable.face_055,
            R.drawable.face_056,
            R.drawable.face_057,
            R.drawable.face_058,
            R.drawable.face_059,
            R.drawable.face_060,
            R.drawable.face_061,
            R.drawable.face_062,
            R.drawable.face_063,
            R.drawable.face_064,
            R.drawable.face_065,
            R.drawable.face_066,
            R.drawable.face_067,
            R.drawable.face_068,
            R.drawable.face_069,
            R.drawable.face_070,
            R.drawable.face_071,
            R.drawable.face_072,
            R.drawable.face_073,
            R.drawable.face_074,
            R.drawable.face_075,
            R.drawable.face_076,
            R.drawable.face_077,
            R.drawable.face_078,
            R.drawable.face_079,
            R.drawable.face_080,
            R.drawable.face_081,
            R.drawable.face_082,
            R.drawable.face_083,
            R.drawable.face_084,
            R.drawable.face_085,
            R.drawable.face_086,
            R.drawable.face_087,
            R.drawable.face_088,
            R.drawable.face_089,
            R.drawable.face_090,
            R.drawable.face_091,
            R.drawable.face_092,
            R.drawable.face_093,
            R.drawable.face_094,
            R.drawable.face_095,
            R.drawable.face_096,
            R.drawable.face_097,
            R.drawable.face_098,
            R.drawable.face_099,
            R.drawable.face_100,
            R.drawable.face_101,
            R.drawable.face_102,
            R.drawable.face_103,
            R.drawable.face_104,
            R.drawable.face_105,
            R.drawable.face_106,
            R.drawable.face_107
    };

    static {
	    // Only these two code points resolve as single emoji. face_emoji_013 and face_emoji_022
	    // live here, so the numbering in the double map skips them.
	    singleEmojisMap.put(9786, R.drawable.face_emoji_013); //U+263A
	    singleEmojisMap.put(9924, R.drawable.face_emoji_022); //U+26C4

        // Keys are the two surrogate chars of each character, so a lookup must build exactly this
        // two-char string.
        doubleEmojisMap.put("\uD83D\uDE02", R.drawable.face_emoji_001); //U+1F602
	    doubleEmojisMap.put("\uD83D\uDE18", R.drawable.face_emoji_002); //U+1F618
	    doubleEmojisMap.put("\uD83D\uDE33", R.drawable.face_emoji_003); //U+1F633
	    doubleEmojisMap.put("\uD83D\uDE24", R.drawable.face_emoji_004); //U+1F624
	    doubleEmojisMap.put("\uD83D\uDE0F", R.drawable.face_emoji_005); //U+1F60F
	    doubleEmojisMap.put("\uD83D\uDE12", R.drawable.face_emoji_006); //U+1F612
	    doubleEmojisMap.put("\uD83D\uDE04", R.drawable.face_emoji_007); //U+1F604

	    doubleEmojisMap.put("\uD83D\uDE1D", R.drawable.face_emoji_008); //U+1F61D
	    doubleEmojisMap.put("\uD83D\uDE0A", R.drawable.face_emoji_009); //U+1F60A
	    doubleEmojisMap.put("\uD83D\uDE35", R.drawable.face_emoji_010); //U+1F635
	    doubleEmojisMap.put("\uD83D\uDE2D", R.drawable.face_emoji_011); //U+1F62D
	    doubleEmojisMap.put("\uD83D\uDE31", R.drawable.face_emoji_012); //U+1F631

	    doubleEmojisMap.put("\uD83D\uDE14", R.drawable.face_emoji_014); //U+1F614
	    doubleEmojisMap.put("\uD83D\uDE37", R.drawable.face_emoji_015); //U+1F637
	    doubleEmojisMap.put("\uD83D\uDE30", R.drawable.face_emoji_016); //U+1F630
	    doubleEmojisMap.put("\uD83D\uDE08", R.drawable.face_emoji_017); //U+1F608
	    doubleEmojisMap.put("\uD83D\uDE48", R.drawable.face_emoji_018); //U+1F648
	    doubleEmojisMap.put("\uD83C\uDF1A", R.drawable.face_emoji_019); //U+1F31A
	    doubleEmojisMap.put("\uD83C\uDF1D", R.drawable.face_emoji_020); //U+1F31D

	    doubleEmojisMap.put("\uD83D\uDC7B", R.drawable.face_emoji_021); //U+1F47B
	    doubleEmojisMap.put("\uD83D\uDE4F", R.drawable.face_emoji_023); //U+1F64F
	    doubleEmojisMap.put("\uD83D\uDC85", R.drawable.face_emoji_024); //U+1F485
	    doubleEmojisMap.put("\uD83C\uDF89", R.drawable.face_emoji_025); //U+1F389
	    doubleEmojisMap.put("\uD83D\uDC8A", R.drawable.face_emoji_026); //U+1F48A
	    doubleEmojisMap.put("\uD83D\uDCAF", R.drawable.face_emoji_027); //U+1F4AF
    }

    /**
     * Returns the instance created at class load; nothing in this class reassigns it.
     */
    public static QQFaceManager getInstance() {
        return sQDQQFaceManager;
    }

    /**
     * Pairs each string with the icon at the same index, for example string 0 maps to face_001. A
     * length mismatch throws before clear runs, so a bad resource leaves the earlier mappings in
     * place. If a string appears twice, the later icon wins.
     */
    public void init(Context context) {
        String[] defaultData = context.getResources().getStringArray(R.array.qbb_custom_expression);
        if (defaultData.length != sIconIds_V2.length) { // 文本数量与图标数量不一致
            throw new IllegalArgumentException("text.length != icon.length");
        }
        sQQFaceMap.clear();
        for (int i = 0; i < defaultData.length; i++) {
            sQQFaceMap.put(defaultData[i], sIconIds_V2[i]);
        }
    }

    @Override
    public boolean maybeEmoji(int codePoint) {
        // indexOfKey is used because get returns 0 both for a missing key and for a stored 0.
        return singleEmojisMap.indexOfKey(codePoint) >= 0;
    }

    @Override
    public int getEmojiResource(int codePoint) {
        // Returns 0 for a code point not in the table; for example, 9786 gives face_emoji_013 and
        // 65 gives 0.
        return singleEmojisMap.get(codePoint);
    }

    @Override
    public int getDoubleUnicodeEmoji(int encodePoint, int nextEncodePoint) {
        // isValidCodePoint accepts 0 through 0x10FFFF, lone surrogate values included, so a high
        // and a low surrogate pass this check. Negative or larger ints return 0 here.
        if (!Character.isValidCodePoint(encodePoint) || !Character.isValidCodePoint(nextEncodePoint)) {
            return 0;
        }
        // map keys hold the actual characters, not escaped "\\u" text
        String key = new StringBuilder().appendCodePoint(encodePoint).appendCodePoint(nextEncodePoint).toString();
        // Example: 0xD83D then 0xDE02 each append as one char, giving the key for U+1F602 and so
        // face_emoji_001. Passing the full code point 0x1F602 instead appends two chars plus the
        // next point, and that key never matches.
        Integer integer = doubleEmojisMap.get(key);
        return integer != null ? integer : 0;
    }

    @Override
    public int getQQfaceResource(CharSequence text) {
        // Matches only the whole text exactly, never a substring. A null text throws
        // NullPointerException, and before init every text yields 0.
        Integer integer = sQQFaceMap.get(text.toString());
        return integer == null ? 0 : integer;
    }

    @Override
    public boolean maybeSoftBankEmoji(char codePoint) {
        // Always false, and getSoftbankEmojiResource likewise always answers 0.
        return false;
    }

    @Override
    public int getSoftbankEmojiResource(char codePoint) {
        return 0;
    }

    @Override
    public Drawable getSpecialBoundsDrawable(CharSequence text) {
        // No face here gets special bounds, so this returns null and getSpecialDrawableMaxHeight
        // returns 0.
        return null;
    }

    @Override
    public int getSpecialDrawableMaxHeight() {
        return 0;
    }
}
