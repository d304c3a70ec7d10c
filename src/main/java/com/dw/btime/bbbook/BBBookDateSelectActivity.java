/*
 * Lets the user confirm a baby and choose a start and end month, then opens BBBookMakeActivity
 * with the baby, product and template ids and the two dates in milliseconds. initIntent reads the
 * extras and closes the screen when the product or template id is missing; when only the baby id
 * is missing it launches baby selection, whose result reaches initBabyInfo through
 * onActivityResult. Both time labels share one click listener, and the pickingStart flag tells the
 * shared date dialog and its callback which of startDate or endDate to write. checkDates gates the
 * make button, and an OK result from the make screen is passed back to this screen's caller before
 * it closes.
 */
package com.dw.btime.bbbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.SelectBabyActivity;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;

import java.util.Calendar;
import java.util.Date;

public class BBBookDateSelectActivity extends BaseActivity {

    private ImageView babyAvatarView;
    private MonitorTextView babyNameView;
    private TextView babyAgeView;
    private TextView startTimeView, endTimeView;
    private Button makeButton;

    /**
     * Read from the intent with -1 when the extra is absent; babyId may later be replaced by the
     * baby selection result.
     */
    private long babyId, numIid, templateId;

    /**
     * Both stay null until picked. startDate is set to 00:00:00 on the first day of its month and
     * endDate to 23:59:59 on the last day of its month.
     */
    private Date startDate, endDate;

    private BabyData baby;
    /**
     * Set from the clicked label's id before the dialog opens, so the dialog's preset date, its
     * title and the callback all act on the same field.
     */
    private boolean pickingStart = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initIntent(Intent data) {
        super.initIntent(data);
        babyId = data.getLongExtra("bid", -1);
        numIid = data.getLongExtra("mall_numiid", -1);
        templateId = data.getLongExtra("mall_template_id", -1);
        // A missing product or template id ends the screen; a missing baby id only starts
        // selection, and initDataV1 then skips baby info until a valid id returns.
        if (templateId < 0 || numIid < 0) {
            CommonUI.showTipInfo(this, R.string.str_mall_detail_is_version_old);
            finish();
        } else if (babyId < 0) {
            startSelectBaby();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_book_date_select;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        findViewById(R.id.img_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        babyAvatarView = (ImageView) findViewById(R.id.img_book_date_baby_avatar);
        babyNameView = (MonitorTextView) findViewById(R.id.tv_book_date_baby_name);
        babyAgeView = (TextView) findViewById(R.id.tv_book_date_baby_age);
        startTimeView = (TextView) findViewById(R.id.tv_book_date_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_book_date_end_time);
        makeButton = (Button) findViewById(R.id.btn_book_date_make);

        View.OnClickListener internalTimeSelectListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                pickingStart = id == R.id.tv_book_date_start_time;
                showDatePicker();
            }
        }, 300);
        startTimeView.setOnClickListener(internalTimeSelectListener);
        endTimeView.setOnClickListener(internalTimeSelectListener);

        makeButton.setOnClickListener(BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkDates shows its own error message when it fails, so nothing else is needed
                // here.
                if (checkDates()) {
                    Intent intent = BBBookMakeActivity.buildIntent(BBBookDateSelectActivity.this,
                            babyId, numIid, templateId, startDate.getTime(), endDate.getTime());
                    // Request code 171 is matched in onActivityResult to forward the make screen's
                    // OK result.
                    startActivityForResult(intent, 171);
                }
            }
        }));
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        if (babyId > 0) {
            initBabyInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling selection, or getting back a non-positive id, closes this screen because
        // there is no baby to show.
        if (requestCode == DWCommonUtils.REQUEST_CODE_SELECT_BABY) {
            if (resultCode == RESULT_OK) {
                babyId = data.getLongExtra("bid", -1);
                if (babyId > 0) {
                    initBabyInfo();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        } else if (requestCode == 171) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Loads the baby by id and finishes the screen if it is not found, then fills the avatar (own
     * avatar, else default avatar URL, else the bundled image), name and age.
     */
    private void initBabyInfo() {
        baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (baby == null) {
            finish();
            return;
        }
        String url = baby.getAvatar();
        if (TextUtils.isEmpty(url)) {
            url = baby.getDefAvatar();
        }
        if (!TextUtils.isEmpty(url)) {
            FileItem fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
            fileItem.fitType = 2;
            fileItem.isAvatar = true;
            fileItem.isSquare = true;
            fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.baby_book_avatar_width_height);
            fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.baby_book_avatar_width_height);
            fileItem.setData(url);
            BTImageLoader.loadImage(this, fileItem, babyAvatarView, R.drawable.ic_default_avatar);
        } else {
            babyAvatarView.setImageResource(R.drawable.ic_default_avatar);
        }
        String babyName = baby.getNickName();
        babyNameView.setBTText(babyName);
        // A null baby type counts as 0; only type 1 takes its age from the birthday alone, every
        // other type uses BTDateUtils with today's date.
        Integer type = baby.getBabyType();
        if (type == null) {
            type = 0;
        }
        String age;
        if (type == 1) {
            age = ConfigDateUtils.getBabyAge(this, baby.getBirthday(), type);
        } else {
            age = BTDateUtils.getBBBookBabyAge(this, baby, new Date(), true);
        }
        babyAgeView.setText(age);
    }

    private void showDatePicker() {

        BTDatePickerDialog dialog = new BTDatePickerDialog(BBBookDateSelectActivity.this,
                true, 0, System.currentTimeMillis(), false, false, false);
        // The calendar starts at today and is moved to the already chosen date of the field being
        // edited, so the dialog reopens on the previous choice.
        Calendar calendar = Calendar.getInstance();
        if (pickingStart && startDate != null) {
            calendar.setTime(startDate);
        } else if (!pickingStart && endDate != null) {
            calendar.setTime(endDate);
        }
        // Calendar.MONTH is zero-based, so 1 is added for the dialog; the callback's monthOfYear
        // is used as zero-based (the label adds 1 back).
        dialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {
            @Override
            public void onBTDateSet(int year, int monthOfYear, int dayOfMonth) {
                if (pickingStart) {
                    // The day is set to 1 before the year and month because new Date() starts at
                    // today; on the 31st, choosing a 30-day month would otherwise roll into the
                    // next month.
                    startDate = new Date();
                    startDate.setDate(1);
                    startDate.setYear(year - 1900);
                    startDate.setMonth(monthOfYear);
                    startDate.setDate(1);
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    // Zero-pads the one-based month: monthOfYear 2 gives "03", so the label shows
                    // the year followed by "-03".
                    String month = (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1);
                    startTimeView.setText(year + "-" + month);
                } else {
                    endDate = new Date();
                    endDate.setDate(1);
                    endDate.setYear(year - 1900);
                    endDate.setMonth(monthOfYear);
                    // The day count comes from a calendar set to the first day of the chosen year
                    // and month.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, monthOfYear, 1);
                    // Gives the chosen month's length, e.g. monthOfYear 1 in a leap year yields
                    // 29, so endDate becomes February 29.
                    int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    endDate.setDate(day);
                    // Ending at 23:59:59 places the whole last day of the month inside the range.
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                    String month = (monthOfYear + 1 < 10 ? "0" : "") + (monthOfYear + 1);
                    endTimeView.setText(year + "-" + month);
                }
            }
        });
        if (pickingStart) {
            dialog.setBlockTitleStrId(R.string.please_set_start_time);
        } else {
            dialog.setBlockTitleStrId(R.string.please_set_end_time);
        }
        dialog.show();
    }

    /**
     * Returns true only when both dates exist and start is strictly before end. Since start is a
     * month's first instant and end a month's last second, the same month for both passes, while
     * an end month before the start month gives compareTo > 0 and an error.
     */
    private boolean checkDates() {
        boolean canSave = false;
        if (startDate == null) {
            CommonUI.showError(this, getString(R.string.please_set_start_time));
            return canSave;
        }
        if (endDate == null) {
            CommonUI.showError(this, getString(R.string.please_set_end_time));
            return canSave;
        }
        int result = startDate.compareTo(endDate);
        if (result >= 0) {
            CommonUI.showError(this, getString(R.string.please_set_correct_time));
            return canSave;
        }
        canSave = true;
        return canSave;
    }

    private void startSelectBaby() {
        Intent intent = SelectBabyActivity.buildIntent(this, 1, 0, false);
        // The chosen baby comes back in the REQUEST_CODE_SELECT_BABY branch of onActivityResult.
        startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_SELECT_BABY);
    }

    /**
     * The extra keys must match those read in initIntent; the product and template ids have to be
     * non-negative or the screen closes at once.
     */
    public static Intent buildIntent(Context context, long babyId, long numIid, long templdateId) {
        Intent intent = new Intent(context, BBBookDateSelectActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("mall_numiid", numIid);
        intent.putExtra("mall_template_id", templdateId);
        return intent;
    }
}
