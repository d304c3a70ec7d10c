/*
 * Coordinates three lazily created dialogs (pay alert, SKU picker and audio-stop alert) around
 * music playback and course purchase, for course screens to inherit. While registered as a music
 * interceptor, onPayInterceptor can raise the pay alert. An unlock click then goes through
 * handleCourseBuy, either to the SKU dialog or straight to toConfirmOrder, which records the
 * ordering activity in a static field. Pay-result messages compare that field with this instance
 * to set isCurrentPay before updateRelatedUI runs, and subclasses override updateRelatedUI and
 * updateListAfterPaySuccess to refresh their own views. The dialogs block one another: each is
 * shown only while the ones that conflict with it are hidden.
 */
package com.dw.btime.course.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.CourseChapterConfig;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.OnBBInterceptor;
import com.dw.btime.course.controller.dialog.CourseAudioStopDialog;
import com.dw.btime.course.controller.dialog.CoursePayAlertDialog;
import com.dw.btime.course.controller.dialog.CourseSkuDialog;
import com.dw.btime.course.view.CourseSkuView;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseProperty;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

public class CourseBaseActivity extends BTListBaseActivity implements OnBBInterceptor,
        CourseAudioStopDialog.OnOkListener, CoursePayAlertDialog.OnUnLockListener, CourseSkuView.OnSkuClickListener {
    /**
     * Static, so it is shared by every instance of this class and its subclasses. toConfirmOrder
     * sets it, and the pay-result receiver compares it by identity, so only the screen that placed
     * the order treats the result as its own.
     */
    private static Object payingActivity;
    /**
     * Set by the pay-result receiver just before updateRelatedUI is called, and cleared again by
     * the base updateRelatedUI. Subclass overrides must read it before calling super.
     */
    protected boolean isCurrentPay = false;
    private CoursePayAlertDialog payAlertDialog;
    private CourseSkuDialog skuDialog;
    private CourseAudioStopDialog stopAlertDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Registration runs on every resume but removal only in onDestroy, so interception stays
        // active while the screen is paused in the background.
        BBMusicHelper.registerInterceptor(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unregisterInterceptor(this);
        if (skuDialog != null) {
            skuDialog.destroy();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open SKU dialog and consumes the event, so the screen stays open.
        // Back only leaves the screen once no SKU dialog is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && isSkuDlgShow()) {
            hideSkuDlg();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("show_audio_stop_dlg_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle audioParam = message.getData();
                // Missing ids default to 0, and setupStopAlertDlg then finds no cached detail for
                // course 0.
                long courseId = audioParam.getLong("course_id", 0);
                long chapterId = audioParam.getLong("chapter_id", 0);
                // The stop dialog is considered only when the chapter screen is not alive or is
                // paused, and only on screens where canShowPayBar allows it.
                if (!CourseChapterConfig.isAlive || CourseChapterDetailActivity.pause) {
                    if (canShowPayBar()) {
                        setStopAlertDialog(true, courseId, chapterId);
                        // The hide request for the music bar is sent whenever canShowPayBar
                        // passes, even if setStopAlertDialog skipped showing because another
                        // dialog was already visible.
                        DWMessageLoopMgr.getMessageLooper().sendMessage(
                                "bb_music_bar_hide", Message.obtain());
                    }
                }
            }
        });

        registerMessageReceiver("key_course_pay_result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Identity comparison with the static field: every live course screen receives
                // this broadcast, but only the one that called toConfirmOrder sees isCurrentPay
                // true.
                isCurrentPay = payingActivity == CourseBaseActivity.this;
                boolean success = message.getData().getBoolean("key_course_pay_success_ret", false);
                updateRelatedUI(success);
            }
        });
        registerMessageReceiver("key_course_pay_success", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                long courseId = data.getLong("key_course_id", 0);
                boolean fromCourseDetail = data.getBoolean("key_from_course_detail", false);
                updateListAfterPaySuccess(courseId, fromCourseDetail);
            }
        });
    }

    /**
     * Empty hook; subclasses override it to refresh their lists after a course purchase succeeds.
     */
    protected void updateListAfterPaySuccess(long courseId, boolean fromCourseDetail) {

    }

    protected void requestCourseDetail(long courseId) {
        // Reuses the secret of an already cached detail when there is one, and otherwise requests
        // with a null secret.
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
        String secret = null;
        if (detail != null) {
            secret = detail.getSecret();
        }
        ParentAstMgr.getInstance().requestCourseDetail(courseId, secret,true,false);
    }

    protected void updateRelatedUI(boolean paySuccess) {
        isCurrentPay = false;
    }

    @Override
    public void onPayInterceptor() {
        // The pay alert is raised only when the current audio comes from a chapter. The set id of
        // the playing audio is used as the course id.
        if(canShowPayBar() && BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
            setPayAlertDialog(true, BBMusicHelper.getBBSetId());
        }
    }

    @Override
    public void onCourseOkClick(long courseId, long chapterId) {
        CourseChapterDetailActivity.openChapterDetailForVideo(this, courseId, chapterId);
    }

    /**
     * The dialog is created on the first call even when hiding. Showing requires that neither the
     * pay alert nor the SKU dialog is visible, so repeated interceptor calls do not set it up
     * again.
     */
    protected void setPayAlertDialog(boolean show, long courseId) {
        if (null == payAlertDialog) {
            payAlertDialog = new CoursePayAlertDialog(this);
            payAlertDialog.setUnLockListener(this);
        }
        if (show) {
            if (!isPayAlertDlgShow() && !isSkuDlgShow()) {
                setupAlertDlg(courseId);
                showPayAlertDlg();
            }
        } else {
            hidePayAlertDlg();
        }
    }

    protected void setupAlertDlg(long courseId) {
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
        if (detail == null) {
            return;
        }
        // Records a View event for the course before the dialog is filled.
        AliAnalytics.logParentingV3(getPageNameWithId() ,"View", detail.getLogTrackInfo(), null);
        String courseTitle = detail.getName();
        String coverPic = detail.getCoverPic();
        // Joins speaker and speaker info with a separator only when both are present. Speaker "A"
        // with info "B" gives "A丨B", only info "B" gives "B", and neither gives an empty string.
        StringBuilder speaker = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getSpeaker())) {
            speaker.append(detail.getSpeaker());
        }
        if (!TextUtils.isEmpty(detail.getSpeakerInfo())) {
            if (speaker.length() > 0) {
                speaker.append("丨");
            }
            speaker.append(detail.getSpeakerInfo());
        }
        if (payAlertDialog != null) {
            payAlertDialog.setup(courseId, courseTitle, speaker.toString(), coverPic);
        }
    }

    protected void hidePayAlertDlg() {
        if (payAlertDialog != null) {
            payAlertDialog.hide();
        }
    }

    protected void showPayAlertDlg() {
        if (payAlertDialog != null) {
            payAlertDialog.show();
        }
    }

    @Override
    public void onUnlock(long courseId) {
        handleCourseBuy(courseId);
    }

    @Override
    public void onHide(long courseId) {
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
        if (detail == null) {
            return;
        }
        // Closing the pay alert records a Cancel event. Nothing is logged when the course detail
        // is not cached.
        AliAnalytics.logParentingV3(getPageNameWithId() ,"Cancel", detail.getLogTrackInfo(), null);
    }

    @Override
    public void onCloseClick() {
        hideSkuDlg();
    }

    @Override
    public void onOkClick(long numIId, long classId) {
        hideSkuDlg();
        toConfirmOrder(numIId, classId);
    }

    protected void handleCourseBuy(long currentPayCourseId) {
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(currentPayCourseId);
        if (detail == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageNameWithId(), "Click_Buy", detail.getLogTrackInfo(), null);
        ParentingCourseProperty property = detail.getProperty();
        // A non-null SKU list, even an empty one, sends the user to the SKU picker. Otherwise the
        // order is placed directly.
        if (property != null && property.getSkus() != null) {
            setSkuBarVisible(true, currentPayCourseId);
        } else {
            this.currentPayCourseId = currentPayCourseId;
            long numIId = 0;
            // Null item or class ids fall back to 0. A detail with no numIId and mid 5 leads to
            // toConfirmOrder(0, 5).
            if(detail.getNumIId()!=null){
                numIId = detail.getNumIId();
            }
            long classId = 0;
            if(detail.getMid()!=null){
                classId = detail.getMid();
            }
            toConfirmOrder(numIId, classId);
        }
    }

    protected void setSkuBarVisible(boolean show, long courseId) {
        if (null == skuDialog) {
            skuDialog = new CourseSkuDialog(this);
            skuDialog.setSkuClickListener(this);
        }
        if (show) {
            // The SKU view is rebuilt only when the dialog is not already visible.
            // initWaittingDialog then shows it.
            if (!isSkuDlgShow()) {
                setupSkuDlg(courseId);
                initWaittingDialog();
            }
        } else {
            hideSkuDlg();
        }
    }

    private void setupSkuDlg(long currentPayCourseId) {
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(currentPayCourseId);
        if (detail == null) {
            return;
        }
        // The course being paid for is recorded only once its detail is known to be cached.
        this.currentPayCourseId = currentPayCourseId;
        ParentingCourseProperty property = detail.getProperty();
        if (property == null) {
            return;
        }
        long numIId = 0;
        if(detail.getNumIId()!=null){
            numIId = detail.getNumIId();
        }
        long sellPrice = 0;
        if(detail.getSellPrice()!=null){
            sellPrice = detail.getSellPrice();
        }
        if(skuDialog != null) {
            skuDialog.setupSkuView(property, detail.getName(), numIId, currentPayCourseId,
                    detail.getOrderPic(), sellPrice);
        }
    }

    protected void hideSkuDlg() {
        if (skuDialog != null) {
            skuDialog.hide();
        }
    }

    private void initWaittingDialog() {
        if (skuDialog != null) {
            skuDialog.show();
        }
    }

    protected void setStopAlertDialog(boolean show, long courseId, long chapterId) {
        if (null == stopAlertDialog) {
            stopAlertDialog = new CourseAudioStopDialog(this);
            stopAlertDialog.setOkListener(this);
        }
        if (show) {
            // The stop alert has the lowest priority: it appears only when none of the three
            // dialogs is visible. A false show hides it through initWaittingView.
            if (!isPayAlertDlgShow() && !isSkuDlgShow() && !isStopAlertDlgShow()) {
                setupStopAlertDlg(courseId, chapterId);
                showStopAlertDlg();
            }
        } else {
            initWaittingView();
        }
    }

    private void setupStopAlertDlg(long courseId, long chapterId) {
        ParentingCourseDetail detail = ParentAstMgr.getInstance().getMusicCourseDetail(courseId);
        if (detail == null) {
            return;
        }
        String coverPic = detail.getCoverPic();
        if (stopAlertDialog != null) {
            stopAlertDialog.setup(courseId, coverPic, chapterId);
        }
    }

    private void initWaittingView() {
        if (stopAlertDialog != null) {
            stopAlertDialog.hide();
        }
    }

    private void showStopAlertDlg() {
        if (stopAlertDialog != null) {
            stopAlertDialog.show();
        }
    }

    protected boolean isSkuDlgShow() {
        return skuDialog != null && skuDialog.isShow();
    }

    protected boolean isPayAlertDlgShow() {
        return payAlertDialog != null && payAlertDialog.isShow();
    }

    protected boolean isStopAlertDlgShow() {
        return stopAlertDialog != null && stopAlertDialog.isShow();
    }

    protected boolean canShowPayAlertDlg() {
        // Matches the runtime class name against six course screens. With no component name, the
        // empty string matches none, so the result is false.
        String clsPageName = "";
        if(getComponentName()!=null){
            clsPageName = getComponentName().getClassName();
        }
        return (clsPageName.equals(CourseDetailListActivity.class.getName())
                || clsPageName.equals(CourseQualityListActivity.class.getName())
                || clsPageName.equals(MyCourseActivity.class.getName())
                || clsPageName.equals(CourseChapterDetailActivity.class.getName())
                || clsPageName.equals(CourseContentActivity.class.getName())
                || clsPageName.equals(CoursePlaylistActivity.class.getName())
        );
    }

    protected void toConfirmOrder(long numIId, long classId) {
        // The static field is set before routing, so the later pay-result message can be matched
        // to this screen. The provider call receives classId before numIId.
        payingActivity = this;
        String path = "qbb6url://app/provider/bt";
        QbbRouter.with().build(path).forProvider().callMethod(null, "toConfirmOrder",
                Void.class, this, classId, numIId);
    }
}
