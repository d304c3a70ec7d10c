/*
 * Lets the user start adding a baby by choosing girl, boy or pregnancy, or, when allowed, by
 * entering an invite code or scanning a QR code. onCreate reads the launch extras, wires the
 * buttons and then decides which invite entry shows, and onClick routes each tap to a child
 * screen. A successful result under either request code is either returned to the caller or, when
 * launched with is_module_skip, carried to the home tab. Leaving through the title bar just
 * finishes without setting a result.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bpgnt.PgntBabyCreateActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.util.BTViewUtils;

import java.util.HashMap;

public class AddBabyMult extends BaseActivity implements View.OnClickListener{
	/**
	 * Set from the "fromMore" extra; together with addBabyCanInvite it decides whether any invite
	 * entry is shown, and it is forwarded to the invite-code screen.
	 */
	private boolean fromMore = false;
	private boolean addBabyCanInvite = false;
	private TextView girlTv;
	private TextView boyTv;
    private TextView pgntTv;
	private View inviteLayout;
	private TextView inviteTv;
	private TextView scanTv;
    /**
     * When true, a successful child result sends the user to the home tab instead of returning it
     * to the caller.
     */
    private boolean isModuleSkip = false;

    /**
     * Read from the switcher in initInviteEntries; when true the scan entry replaces the
     * invite-code row.
     */
    private boolean qrCodeInviteOpen;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Extras are read before the layout is set, because initInviteEntries below
        // depends on fromMore and addBabyCanInvite.
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
		addBabyCanInvite = getIntent().getBooleanExtra("add_baby_can_invite", false);
		fromMore = getIntent().getBooleanExtra("fromMore", false);
		setContentView(R.layout.addbaby_mult);
		TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
		titleBar.setTitleText(R.string.str_babylist_addbaby);
		titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
			@Override
			public void onLeftItemClick(View v) {
				exitPage();
			}
		});
		girlTv = (TextView)findViewById(R.id.girl_tv);
		girlTv.setOnClickListener(BTViewUtils.createInternalClickListener(this));
		boyTv = (TextView)findViewById(R.id.boy_tv);
		boyTv.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        pgntTv = (TextView)findViewById(R.id.pgnt_tv);
        pgntTv.setOnClickListener(BTViewUtils.createInternalClickListener(this));
		inviteLayout = findViewById(R.id.ll_invite);
		inviteTv = (TextView)findViewById(R.id.invite_tv);
		scanTv = (TextView) findViewById(R.id.tv_scan);
		initInviteEntries();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs a page view on every resume, so coming back from a child screen counts again.
		AliAnalytics.logTimeLineV3(getPageNameWithId(), "pageView", null, null);
	}

	/**
	 * Needs inviteLayout, inviteTv and scanTv already bound, so it runs last in onCreate. With
	 * neither fromMore nor addBabyCanInvite, both entries become INVISIBLE (keeping their space)
	 * and lose their listeners; otherwise exactly one shows. Example: fromMore=false,
	 * addBabyCanInvite=true, switch off gives scanTv GONE and a clickable inviteLayout with its
	 * text set.
	 */
	private void initInviteEntries(){
		qrCodeInviteOpen = DWBTimeSwitcher.isQRCodeInviteOpen();
		if(!fromMore && !addBabyCanInvite){
			inviteLayout.setVisibility(View.INVISIBLE);
			inviteLayout.setOnClickListener(null);
			scanTv.setVisibility(View.INVISIBLE);
			scanTv.setOnClickListener(null);
		}else{
			if(qrCodeInviteOpen){
				scanTv.setVisibility(View.VISIBLE);
				scanTv.setOnClickListener(this);
				inviteLayout.setVisibility(View.GONE);
			}else{
				scanTv.setVisibility(View.GONE);
				inviteLayout.setVisibility(View.VISIBLE);
				inviteLayout.setOnClickListener(this);
				String inviteStr = getResources().getString(R.string.str_enter_invite_code);
				inviteTv.setText(inviteStr);
			}
		}
	}

	private void exitPage(){
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Gender codes passed on are "m" for boy, "f" for girl and "n" for pregnancy.
		switch (v.getId()) {
		case R.id.boy_tv:
			startBabyCreate("m");
			break;
		case R.id.girl_tv:
			startBabyCreate("f");
			break;
        case R.id.pgnt_tv:
            startBabyCreate("n");
            break;
		case R.id.ll_invite:
			// The invite-code screen shares REQUEST_CODE_ADD_BABY, so its OK result is handled
			// exactly like a created baby in onActivityResult.
			intent = new Intent(this, AcceptInvite.class);
			intent.putExtra("from_login", false);
			intent.putExtra("fromMore", fromMore);
			startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_ADD_BABY);
			break;
		case R.id.tv_scan:
			// The scan tap is logged as a click, and the scanner starts without a request code, so
			// nothing comes back here from it.
			HashMap<String, String> args = new HashMap<String, String>(1);
			args.put("Type", "Scan_Code");
			AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, args);
			intent = new Intent(this, QRCodeScanActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * "n" opens PgntBabyCreateActivity under REQUEST_CODE_TO_PGNT_INFO with no gender extra; any
	 * other code goes to BabyCreateActivity as baby_gender under REQUEST_CODE_ADD_BABY. gender
	 * must not be null.
	 */
	private void startBabyCreate(String gender) {
        if (gender.equals("n")) {
            Intent intent = new Intent(this, PgntBabyCreateActivity.class);
            startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO);
        } else {
            Intent intent = new Intent(this, BabyCreateActivity.class);
            intent.putExtra("baby_gender", gender);
            startActivityForResult(intent, ConfigCommonUtils.REQUEST_CODE_ADD_BABY);
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A non-OK result, such as backing out of creation, leaves this screen open so another
		// choice can be made.
		if(resultCode != RESULT_OK) return;
		
		if(requestCode == ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO
                || requestCode == ConfigCommonUtils.REQUEST_CODE_ADD_BABY){
            if (isModuleSkip) {
                Intent intent = new Intent(this, MainHomeTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("jump_add_baby",true);
                // The child's result extras travel with jump_add_baby to the home tab; CLEAR_TOP
                // brings an existing home instance forward and removes screens above it.
                intent.putExtras(data);
                startActivity(intent);
                finish();
            } else {
                // Otherwise the caller receives the child's data unchanged as this screen's OK
                // result.
                setResult(RESULT_OK, data);
                finish();
            }
		}
	}

	@Override
	public void hideWaitDialog() {
		hideBTWaittingDialog();
	}

	@Override
	public void showWaitDialog() {
		showBTWaittingDialog(true);
	}

	@Override
	public String getPageName() {
		// Fixed page name reported for this screen in the analytics calls above.
		return "Add_Baby_Choose_Gender";
	}

}
