/*
 * Turns taps on the add-record action menu into the matching capture or editor screen for one
 * target id, which the subclass supplies through getId. In classMode the id belongs to a class and
 * several actions open class screens; otherwise it belongs to a baby. Media actions go through the
 * attached AddPhotoHelper and then record the target in static fields of LocalGalleryRecord and
 * IMediaConfig; the other actions start activities from the attached fragment. attach must run
 * before taps can do anything. After detach, and for fragment-based actions while the fragment has
 * no activity, handlers return early. Most actions also log an analytics event tagged with the
 * action name.
 */
package com.dw.btime.helper;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.NewActAudioActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import com.dw.btime.timelinetag.TimelineTagListActivity;
import com.dw.btime.view.AddActiActionBaseView;
import com.dw.btime.view.LocalGalleryRecord;
import com.dranoria.bbstory.manager.BBStoryModule;
import com.dranoria.bbstory.themestore.BBStoryThemeStoreActivity;

import java.util.List;

public abstract class AddActionViewHelper implements AddActiActionBaseView.OnAddActiActionListener {

    private AddPhotoHelper photoHelper;
    private BaseFragment fragment;
    /**
     * Switches behaviour between class and baby handling: the picker flags, the static media
     * config and the audio screen all depend on it.
     */
    private boolean classMode;

    public AddActionViewHelper(boolean classMode) {
        this.classMode = classMode;
    }

    public void attach(BaseFragment fragment, AddPhotoHelper photoHelper) {
        this.fragment = fragment;
        this.photoHelper = photoHelper;
    }

    /**
     * Releases both references held by this helper; later taps then do nothing.
     */
    public void detach() {
        this.fragment = null;
        this.photoHelper = null;
    }

    /**
     * Writes shared static state. Class ids use type 2 in both records. Baby ids use media type 1,
     * with record type 3 for a pregnancy and 1 otherwise.
     */
    private void setGalleryRecordConfig(long id) {
        LocalGalleryRecord.enter = true;
        if (classMode) {
            LocalGalleryRecord.id = id;
            LocalGalleryRecord.type = 2;
            IMediaConfig.type = 2;
            IMediaConfig.classId = id;
        } else {
            LocalGalleryRecord.id = id;
            LocalGalleryRecord.type = BabyDataUtils.isPregnancy(id) ? 3 : 1;
            IMediaConfig.type = 1;
            IMediaConfig.babyId = id;
        }
    }

    @Override
    public void onEmptyClick() {

    }

    @Override
    public void onClickPhoto() {
        if (photoHelper != null) {
            long id = getId();
            logAddAction("Photo");
            // The config is written after the picker request, not before it; the last two flags
            // are on only for babies.
            photoHelper.importPhotoFromGallery(99, id, true, true, !classMode, !classMode);
            setGalleryRecordConfig(id);
        }
    }

    @Override
    public void onClickVideo() {
        if (photoHelper != null) {
            long id = getId();
            logAddAction("Video");
            photoHelper.selectVideoFromGallery(id, true, true, true, !classMode);
            setGalleryRecordConfig(id);
        }
    }

    @Override
    public void onClickPhotoVideo() {
        if (photoHelper == null) {
            return;
        }
        long id = getId();
        logAddAction("Photo_Video");
        photoHelper.importMediaFromGallery(99, id, true, true, !classMode);
        setGalleryRecordConfig(id);
    }

    @Override
    public void onClickTakePhotos() {
        // Unlike the other media actions, this one logs before the null check. It always writes
        // baby-mode media config (type 1 and babyId) whatever classMode is, and never calls
        // setGalleryRecordConfig.
        long id = getId();
        logAddAction("Shoot");
        if (photoHelper != null) {
            IMediaConfig.type = 1;
            IMediaConfig.babyId = id;
            boolean isPregnant = BabyDataUtils.isPregnancy(id);
            photoHelper.setCurrentBid(id);
            photoHelper.takePhotoAndVideo(20, true, true, true, isPregnant);
        }
    }

    @Override
    public void onClickText() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Text");
        // Opens the baby recorder with the bid extra in both modes. It shares request code 21 with
        // the class audio, notice, praise and homework screens, so all their results arrive under
        // the same code.
        Intent intent = new Intent(activity, AddBabyRecorder.class);
        intent.putExtra("bid", id);
        intent.putExtra("action_type", 6);
        fragment.startActivityForResult(intent, 21);
    }

    @Override
    public void onClickAudio() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Audio");
        if (!classMode) {
            NewActAudioActivity.open(activity, id, 21);
        } else {
            Intent intent = new Intent(activity, AddClassRecorder.class);
            intent.putExtra("lit_class_id", id);
            intent.putExtra("action_type", 2);
            fragment.startActivityForResult(intent, 21);
        }
    }

    @Override
    public void onClickFirst() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        // Only rights 0 and 1 may add; any other value shows a tip and returns before logging, so
        // refused taps are not counted.
        int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(id));
        if (right != 0 && right != 1) {
            CommonUI.showTipInfo(activity, R.string.err_no_right_to_add_ft);
            return;
        }
        logAddAction("FirstTime");
        TimelineTagListActivity.openFromFirstTime(activity, id);
    }

    @Override
    public void onClickGrowth() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Growth");
        Intent intent = new Intent(activity, GrowthInputActivity.class);
        intent.putExtra("bid", id);
        fragment.startActivityForResult(intent, CommonUI.REQUEST_CODE_GROWTH);
    }

    @Override
    public void onClickBBStory() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        // The module state is set before the intent is built, and the store is started without a
        // request code.
        BBStoryModule.getInstance().setCurBid(id);
        BBStoryModule.getInstance().setBBStoryFrom("bbstory_from_local");
        logAddAction("BabyStory");
        Intent intent = BBStoryThemeStoreActivity.buildIntent(activity, id);
        fragment.startActivity(intent);
    }

    @Override
    public void onClickPgntWeight() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Weight");
        // The tap is logged before this check, yet any right other than 0 or 1 returns silently
        // with no tip.
        int right = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(id));
        if (right == 1 || right == 0) {
            List<PregnantWeight> pgntList = PregnantMgr.getInstance().getPgntWeightList(id, false);
            // With no stored weights (null or empty), the record list opens with a flag asking it
            // to add; otherwise the add screen opens directly. Both use the same request code.
            if (pgntList == null || pgntList.isEmpty()) {
                Intent intent = new Intent(activity, PgntWeightRecordActivity.class);
                intent.putExtra("pgnt_weight_check_to_add", true);
                intent.putExtra("bid", id);
                fragment.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT);
            } else {
                Intent intent = PgntWeightAddRecordActivity.buildAddPgntWeightIntent(activity, id, false);
                fragment.startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_PGNT_WEIGHT);
            }
        }
    }

    @Override
    public void onClickNotice() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Notice");
        // Notice, praise and homework share this screen and differ only in
        // from_lit_class_add_type: 1, 2 and 3.
        Intent intent = new Intent(activity, AddClassNoticeActivity.class);
        intent.putExtra("lit_class_id", id);
        intent.putExtra("from_lit_class_add_type", 1);
        fragment.startActivityForResult(intent, 21);
    }

    @Override
    public void onClickPraise() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        long id = getId();
        logAddAction("Praise");
        Intent intent = new Intent(activity, AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 2);
        intent.putExtra("lit_class_id", id);
        fragment.startActivityForResult(intent, 21);
    }

    @Override
    public void onClickWork() {
        if (fragment == null) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        long id = getId();
        logAddAction("Homework");
        Intent intent = new Intent(activity, AddClassNoticeActivity.class);
        intent.putExtra("from_lit_class_add_type", 3);
        intent.putExtra("lit_class_id", id);
        fragment.startActivityForResult(intent, 21);
    }

    /**
     * Does nothing when detached; otherwise the event carries the page name with id, plus the
     * action name as extra info.
     */
    private void logAddAction(String type) {
        if (fragment == null) {
            return;
        }
        AliAnalytics.logTimeLineV3(fragment.getPageNameWithId(), "Add_Record", null,
                AliAnalytics.getPregnantLogExtInfo(type));
    }

    /**
     * The target of every action: a class id in classMode, otherwise a baby id. It is called on
     * each tap, not cached.
     */
    public abstract long getId();

}
