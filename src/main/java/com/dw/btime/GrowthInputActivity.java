/*
 * Lets the user add, edit or delete one growth record (height, weight and head size) for the baby
 * given by the "bid" extra. onCreate reads the intent, turns stored integers back into decimal
 * values (height and head divided by 10, weight by 1000) and builds the input rows. The right
 * title button validates the text, converts it back to integers and sends an add or update request
 * to the growth manager. The delete row sends a remove request after the user confirms. Replies
 * come back as messages: a successful add, update or delete sets a flag and asks for fresh baby
 * data. The later "/baby/info/get" message closes the page and reports the flags in the result
 * intent.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.dialog.BTDatePickerDialog;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.util.BTGrowthUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.GrowthCurvesView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.KeyBoardUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GrowthInputActivity extends BaseActivity{
	/**
	 * Head-size row and the divider below it; both are hidden together for older babies who have
	 * no head value.
	 */
	private View hwidthView;
	private ImageView hwidthLineView;

	/**
	 * Date saved with the record; it stays non-null after onCreate and is replaced only by a date
	 * the picker accepts.
	 */
	Date recordDate;
	private BTDatePickerDialog datePickerDialog;
	private boolean isModuleSkip;
	private long babyId;
	private BabyData baby = null;
	private GrowthData growthData;

	/**
	 * Decimal values as they appear in the inputs; the save handler overwrites them with the
	 * parsed and rounding-shifted input before converting to integers.
	 */
	float height = 0.0f;
	float weight = 0.0f;
	float hwidth = 0.0f;
	private boolean isAdd = true;
	private boolean isPaused = false;

	private EditText heightEdit = null;
	private EditText weightEdit = null;
	private EditText hwidthEdit = null;
	private EditText dateEdit = null;
	/**
	 * Outcome flags set by the message handlers and read when the result intent is built.
	 */
	private boolean isDeleted = false;
	private boolean isUpdated = false;
	private boolean isAdded = false;
	private long actId = 0;

	/**
	 * Non-zero while an add request is in flight, so repeated taps do not send a second add, and
	 * only the reply with this id is handled.
	 */
	private int pendingRequestId = 0;
	/**
	 * When 1, a successful add also opens the growth list page.
	 */
	private int goToList = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isModuleSkip = intent.getBooleanExtra("is_module_skip", false);
		babyId = intent.getLongExtra("bid", 0);
		isAdd = intent.getBooleanExtra("add_growth", true);
		// Add mode takes prefilled values from the caller; edit mode decodes the record from JSON
		// and rescales its integer fields, treating any missing field as 0.
		if(isAdd){
			height = intent.getFloatExtra("growth_int_height_value", 0.0f);
			weight = intent.getFloatExtra("growth_int_weight_value", 0.0f);
			hwidth = intent.getFloatExtra("growth_int_hwidth_value", 0.0f);
			goToList = intent.getIntExtra("bGo2List", 0);
			recordDate = new Date();
		}else{
			String json = intent.getStringExtra("growth_data");
			growthData = GsonUtil.createGson().fromJson(json, GrowthData.class);
			if(growthData != null){
				height = growthData.getHeight() != null ? growthData.getHeight() / 10.0f : 0.0f;
				weight = growthData.getWeight() != null ? growthData.getWeight() / 1000.0f : 0.0f;
				hwidth = growthData.getHead() != null ? growthData.getHead() / 10.0f : 0.0f;
				recordDate = growthData.getRecordTime();
			}
		}

		if(recordDate == null){
			recordDate = new Date();
		}

		// Without a known baby the page closes before any layout is set.
		baby = BabyDataMgr.getInstance().getBaby(babyId);
		if(baby == null){
			finish();
			return;
		}

		setContentView(R.layout.growth_input_view2);

		ViewGroup root = (ViewGroup) findViewById(R.id.growth_info);
		View v = LayoutInflater.from(this).inflate(R.layout.growth_input_cells, null);
		heightEdit = (EditText) v.findViewById(R.id.et_height);
		weightEdit = (EditText) v.findViewById(R.id.et_weight);
		hwidthEdit = (EditText) v.findViewById(R.id.et_hwidth);
		dateEdit = (EditText) v.findViewById(R.id.et_date);
		hwidthView = v.findViewById(R.id.view_hwidth);
		hwidthLineView = (ImageView) v.findViewById(R.id.iv_hwidth_line);

		root.addView(v);
		fillInputs();

		// With no input type the soft keyboard stays away, so a tap only opens the date picker;
		// the listener returns false, so normal touch handling still runs.
		dateEdit.setInputType(InputType.TYPE_NULL);
		dateEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					showDatePicker();
				}
				return false;
			}
		});
		if(recordDate != null){
			SimpleDateFormat format = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(this));
			dateEdit.setText(format.format(recordDate));
		}

		TitleBarV1 mTitle = (TitleBarV1)findViewById(R.id.title_bar);
		if(isAdd){
			mTitle.setTitleText(R.string.growth_add_new_growth);
		}else{
			mTitle.setTitleText(R.string.growth_modify_new_growth);
		}
		mTitle.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				hideKeyboard(heightEdit);
			}
		});
		mTitle.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
			@Override
			public void onRightItemClick(View v) {
				String heightStr = heightEdit.getText().toString().trim();
				String weightStr = weightEdit.getText().toString().trim();
				String hwidthStr = hwidthEdit.getText().toString().trim();
				boolean bHeight = TextUtils.isEmpty(heightStr);
				boolean bWeight = TextUtils.isEmpty(weightStr);
				boolean bHwidth = TextUtils.isEmpty(hwidthStr);

				// At least one value is required: height or weight when the head row is hidden,
				// any of the three when it is shown.
				if(!isHwidthVisible()){
					if(bHeight && bWeight){
						BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_height_or_weight), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
						return;
					}
				}else{
					if(bHeight && bWeight && bHwidth){
						BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_height_or_weight_or_hwidth), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
						return;
					}
				}

				if(!bHeight){
					try {
						// The input is shifted by half of the stored step before the later (int)
						// cast, which cuts off the fraction. For example, "75.36" becomes 75.41,
						// and 754.1 truncates to 754, which is 75.4; "75.34" gives 753.
						height = Float.valueOf(heightStr) + 0.05f;// round to nearest on later truncation
						if(height < 30.0f || height > 220.0f){
							BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_height_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
							return;
						}
					} catch (Exception e) {
						BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_height_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
						return;
					}
				}else{
					height = 0.0f;
				}

				// Weight is stored in thousandths, so half a step is 0.0005: "3.2" becomes 3.2005,
				// and 3200.5 truncates to 3200.
				if(!bWeight){
					try {
						weight = Float.valueOf(weightStr) + 0.0005f;// round to nearest on later truncation
						if(weight < 0.5 || weight > 150f){
							BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_weight_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
							return;
						}
					} catch (Exception e) {
						BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_weight_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
						return;
					}
				}else{
					weight = 0;
				}

				// A hidden head row makes the head value 0 even if the field still holds text.
				if(isHwidthVisible() && !bHwidth){
					try {
						// A head value that fails to parse blocks the save, like height and
						// weight.
						hwidth = Float.valueOf(hwidthStr) + 0.05f;
						if(hwidth < 20.0f || hwidth > 70.0f){
							BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_hwidth_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
							return;
						}
					} catch (Exception e) {
						BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), getResources().getString(R.string.growth_pls_input_hwidth_correctly), R.layout.bt_custom_hdialog, false, getResources().getString(R.string.str_ok), null, null);
						return;
					}
				}else{
					hwidth = 0;
				}

				// Edit mode whose JSON did not decode also falls back to creating a new record.
				if(isAdd || growthData == null){
					GrowthData growthData = new GrowthData();
					growthData.setHeight((int) (height * 10));
					growthData.setWeight((int) (weight * 1000));
					growthData.setHead((int) (hwidth * 10));
					growthData.setRecordTime(recordDate);
					growthData.setBid(baby.getBID());
					if(pendingRequestId == 0) {
						pendingRequestId = BTEngine.singleton().getGrowthMgr().addGrowth(growthData);
						showWaitDialog();
					}
				}else{
					growthData.setHeight((int) (height * 10));
					growthData.setWeight((int) (weight * 1000));
					growthData.setHead((int) (hwidth * 10));
					growthData.setRecordTime(recordDate);
					// The update reply is not matched to a request id, unlike the add reply.
					BTEngine.singleton().getGrowthMgr().updateGrowth(growthData);
					showWaitDialog();
				}
				hideKeyboard(heightEdit);
			}
		});
		View deleteView = findViewById(R.id.ll_delete);
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteGrowth();
			}
		});
		// A new record has nothing to delete.
		if(isAdd){
			deleteView.setVisibility(View.GONE);
		}
		// Past 72 months of age the head row is hidden, but only when there is no head value; an
		// existing value keeps the row visible.
		if (GrowthCurvesView.getBabyAgeMonth(babyId) > 72) {
			if (hwidth <= 0) {
				setHwidthVisible(false);
			}
		}

		initDatePicker();

		// The keyboard is asked to open when the page appears, so typing can start right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Changes visibility only between VISIBLE and GONE; a null view is skipped.
	 */
	private void setHwidthVisible(boolean isVisible) {
		if (hwidthView != null) {
			if (isVisible) {
				if (hwidthView.getVisibility() == View.INVISIBLE || hwidthView.getVisibility() == View.GONE) {
					hwidthView.setVisibility(View.VISIBLE);
				}
			} else {
				if (hwidthView.getVisibility() == View.VISIBLE) {
					hwidthView.setVisibility(View.GONE);
				}
			}
		}
		if (hwidthLineView != null) {
			if (isVisible) {
				if (hwidthLineView.getVisibility() == View.INVISIBLE || hwidthLineView.getVisibility() == View.GONE) {
					hwidthLineView.setVisibility(View.VISIBLE);
				}
			} else {
				if (hwidthLineView.getVisibility() == View.VISIBLE) {
					hwidthLineView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only the head row decides visibility; the divider is not checked.
	 */
	private boolean isHwidthVisible() {
		return hwidthView != null && hwidthView.getVisibility() == View.VISIBLE;
	}

	private void initDatePicker() {
		if(datePickerDialog == null){
			datePickerDialog = new BTDatePickerDialog(this, true,
					0,
					System.currentTimeMillis());
		}
	}

	/**
	 * The picker receives the current record date; Calendar months start at 0, so one is added for
	 * the picker.
	 */
	private void showDatePicker() {
		if(datePickerDialog != null){
			hideKeyboard(dateEdit);
			Calendar c = Calendar.getInstance();
			c.setTime(recordDate);
			datePickerDialog.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setOnBTDateSetListener(new BTDatePickerDialog.OnBTDateSetListener() {

				@Override
				public void onBTDateSet(int year, int month, int day) {
					// The same getCustomTimeInMillis normalization is applied to today, the
					// birthday and the picked date, so the range check compares like with like.
					Date tempDate = new Date(DateUtils.getCustomTimeInMillis(new Date(), 0, 0 , 0, 0));
					Date babyDate = new Date(DateUtils.getCustomTimeInMillis(baby.getBirthday(), 0, 0 , 0, 0));
					Calendar c2 = Calendar.getInstance();
					c2.set(year, month, day);
					Date curDate = new Date(DateUtils.getCustomTimeInMillis(c2.getTime(), 0, 0 , 0, 0));
					Date selectedDate = null;
					// accept only dates between the baby's birthday and today
					if(babyDate.compareTo(curDate) <= 0 && curDate.compareTo(tempDate) <= 0){
						selectedDate = c2.getTime();
					}else {
						// Outside that range, a picked day that matches the normalized birthday to
						// the second is accepted, and the baby's birthday itself is stored.
						c2.setTime(babyDate);
						c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DAY_OF_MONTH));
						if(c2.getTime().getTime()/1000 == curDate.getTime()/1000){
							selectedDate = baby.getBirthday();
						}
					}

					// A rejected date leaves recordDate and the text unchanged and only shows a
					// tip.
					if(selectedDate == null) {
						CommonUI.showTipInfo(GrowthInputActivity.this, R.string.growth_input_datepicker_error);
						return;
					}
					recordDate = selectedDate;
					SimpleDateFormat format = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(GrowthInputActivity.this));
					dateEdit.setText(format.format(recordDate));

				}
			});
			datePickerDialog.show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key-up goes through onBackPressed, so it also returns RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseDatePicker();
	}

	private void releaseDatePicker(){
		if(datePickerDialog != null){
			datePickerDialog.destory();
		}
	}

	@Override
	public void onBackPressed(){
		setResult(RESULT_CANCELED);
		finish();
	}

	private void deleteGrowth(){
		// This local id only feeds the delete prompt; it hides the field updated by the reply
		// handlers.
		long actId = 0;
		if(growthData != null && growthData.getActid() != null){
			actId = growthData.getActid();
		}
		String prompt = CommonUI.getDeleteActPrompt(this, baby, actId, 0);
		BTDialog.showCommonDialog(GrowthInputActivity.this, getResources().getString(R.string.str_prompt), prompt, R.layout.bt_custom_hdialog, true, getResources().getString(R.string.str_ok),
				getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener(){

					@Override
					public void onPositiveClick() {
						// Without a loaded record, confirming does nothing.
						if(growthData != null){
							showWaitDialog();
							BTEngine.singleton().getGrowthMgr().removeGrowth(growthData);
						}
					}

					@Override
					public void onNegativeClick() {

					}});
	}

	@Override
	public void onRegisterMessageReceiver() {
		registerMessageReceiver("/growth/add", new BTMessageLooper.OnMessageListener() {

			@Override
			public void onMessage(Message msg) {
				// Replies that carry no request id, or an id other than the pending add, are
				// ignored.
				int requestId = msg.getData().getInt("requestId", 0);
				if (requestId == 0 || requestId != pendingRequestId) return;

				pendingRequestId = 0;
				// On success the wait dialog is left open; it is hidden when the baby-data message
				// closes the page.
				if(isMessageOK(msg)){
					isAdded = true;
					KeyBoardUtils.hideSoftKeyBoard(getCurrentFocus());
					BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
					if (isModuleSkip) {
						BtTimeLineUtils.sendRefreshTimeline(babyId, 0L);
					}
					BTGrowthUtils.sendParentGrowth(babyId);

					if (goToList == 1) {
						Intent intent = ToolsContainerActivity.buildIntentToGrowthPage(GrowthInputActivity.this, babyId, false);
						startActivity(intent);
					}

				}else{
					hideWaitDialog();
					if(!isPaused){
						// Network errors are shown from the error code in arg1; other errors use
						// the text that getErrorInfo takes from the message.
						if(BTNetWorkUtils.isNetworkError(msg.arg1)){
							CommonUI.showError(GrowthInputActivity.this, msg.arg1);
						}else{
							CommonUI.showError(GrowthInputActivity.this, getErrorInfo(msg));
						}
					}
				}
			}
		});
		registerMessageReceiver("/growth/update", new BTMessageLooper.OnMessageListener() {

			@Override
			public void onMessage(Message msg) {
				// Keeps the activity id from the reply, if present, so the caller can find the
				// changed item.
				if(isMessageOK(msg)){
					if(growthData != null){
						isUpdated = true;
					}
					GrowthDataRes res = (GrowthDataRes)msg.obj;
					if (res != null && res.getActivity() != null && res.getActivity().getActid() != null)
						actId = res.getActivity().getActid();
					BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
				}else{
					hideWaitDialog();
					if(!isPaused){
						if(BTNetWorkUtils.isNetworkError(msg.arg1)){
							CommonUI.showError(GrowthInputActivity.this, msg.arg1);
						}else{
							CommonUI.showError(GrowthInputActivity.this, getErrorInfo(msg));
						}
					}
				}
			}
		});
		registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {

			@Override
			public void onMessage(Message msg) {
				// While paused, the reply only dismisses the dialog, so no flag is set and no
				// baby-data refresh is requested.
				if(isPaused){
					hideWaitDialog();// make sure the wait dialog goes away while the page is in the background
					return;
				}
				if(isMessageOK(msg)){
					if(growthData != null){
						isDeleted = true;
					}
					GrowthDataRes res = (GrowthDataRes)msg.obj;
					if(res != null && res.getActivity() != null && res.getActivity().getActid() != null)
						actId = res.getActivity().getActid();
					BTEngine.singleton().getBabyMgr().refreshBabyData(baby.getBID());
				}else{
					hideWaitDialog();
					if(!isPaused){
						CommonUI.showError(GrowthInputActivity.this, msg.arg1);
					}
				}
			}
		});
		registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {

			@Override
			public void onMessage(Message msg) {
				// Any baby-data message closes the page with RESULT_OK and "growth_data_changed",
				// even without a pending change of its own.
				hideWaitDialog();
				Intent intent = new Intent();
				intent.putExtra("growth_data_changed", true);
				// Deletion outranks update, and update outranks add; delete and update need a
				// loaded record, and add does not.
				if((isDeleted || isUpdated) && growthData != null || isAdded){
					if(isDeleted){
						intent.putExtra("deleted", true);
						intent.putExtra("actId", actId);
					}else if(isUpdated){
						intent.putExtra("updated", true);
						intent.putExtra("actId", actId);
					}else{
						intent.putExtra("added", true);
					}
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// isPaused stops error popups while the page is in the background.
		isPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		hideKeyboard(heightEdit);
	}

	/**
	 * Writes the decimal values back into the fields and puts the cursor at the end; zero or
	 * negative values leave a field empty.
	 */
	private void fillInputs(){
		if(heightEdit != null){
			if(height > 0){
				// A rescaled 754 may come back as 75.39999, which would truncate to 753; adding
				// 0.01 gives 75.41, and 754.1 truncates to 754.
				int height2 = (int)((height + 0.01f) * 10);// compensate float imprecision before truncation
				String heightStr = ConfigUtils.height2String(height2);
				heightEdit.setText(heightStr);
				heightEdit.setSelection(heightStr.length());
			}else{
				heightEdit.setText(null);
			}
		}

		if(weightEdit != null){
			if(weight > 0){
				int weight2 = (int)((weight + 0.0001f) * 1000);// compensate float imprecision before truncation
				String weightStr = ConfigUtils.weight2String(weight2);
				weightEdit.setText(weightStr);
				weightEdit.setSelection(weightStr.length());
			}
			else{
				weightEdit.setText(null);
			}
		}

		if(hwidthEdit != null){
			if(hwidth > 0){
				int hwidth2 = (int)((hwidth + 0.01f) * 10);// compensate float imprecision before truncation
				// The head size uses the height formatter because both are kept in tenths.
				String hwidthStr = ConfigUtils.height2String(hwidth2);
				hwidthEdit.setText(hwidthStr);
				hwidthEdit.setSelection(hwidthStr.length());
			}else{
				hwidthEdit.setText(null);
			}
		}
	}

	@Override
	public void showWaitDialog(){
		// The same "adding" text is used while saving, updating or deleting.
		showBTWaittingDialog(getString(R.string.growth_adding_growth), false);
	}

	private void hideKeyboard(View v){
		KeyBoardUtils.hideSoftKeyBoard(this, v);
	}

	@Override
	public String getPageName() {
		return "Add_Growth";
	}
}
