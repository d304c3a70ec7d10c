package com.dw.router.parent;

import com.dw.btime.common.controller.activity.CommentDetailActivity;
import com.dw.btime.course.controller.activity.CourseChapterDetailActivity;
import com.dw.btime.course.controller.activity.CourseDetailListActivity;
import com.dw.btime.course.controller.activity.CourseQualityListActivity;
import com.dw.btime.course.controller.activity.MyCourseActivity;
import com.dw.btime.idea.controller.MyQuestionListActivity;
import com.dw.btime.idea.controller.activity.AddCommentActivity;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.parent.controller.activity.BabyFoodActivity;
import com.dw.btime.parent.controller.activity.NewParentBabySetActivity;
import com.dw.btime.parent.controller.activity.NewParentTaskDetailActivity;
import com.dw.btime.parent.controller.activity.NewParentTaskListActivity;
import com.dw.btime.parent.controller.activity.NewParentToolsActivity;
import com.dw.btime.parent.controller.activity.ParentAssistTmpActivity;
import com.dw.btime.parent.controller.activity.ParentPretermEvaluationActivity;
import com.dw.btime.parent.controller.activity.ParentPretermGuideActivity;
import com.dw.btime.parent.controller.activity.ParentRecordAddActivity;
import com.dw.btime.parent.controller.activity.ParentRecordCalendarActivity;
import com.dw.btime.parent.controller.activity.ParentRecordDiaperActivity;
import com.dw.btime.parent.controller.activity.ParentRecordFoodActivity;
import com.dw.btime.parent.controller.activity.ParentRecordNurseActivity;
import com.dw.btime.parent.controller.activity.ParentRecordSleepActivity;
import com.dw.btime.parent.controller.activity.ParentTaskDetailPropagandaActivity;
import com.dw.btime.parent.controller.activity.ParentTaskReportActivity;
import com.dw.btime.parent.controller.activity.ParentingDailyNewsListActivity;
import com.dw.btime.pregnant.controller.activity.PgntBirthPackageActivity;
import com.dw.btime.pregnant.controller.activity.PgntEatActivity;
import com.dw.btime.pregnant.controller.activity.PgntNewsActivity;
import com.dw.btime.pregnant.controller.activity.PgntPrenatalCare;
import com.dw.btime.pregnant.controller.activity.PgntTagListActivity;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import com.dw.btime.provider.ParentProvider;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.controller.activity.LitNewsActivity;
import com.dw.btime.treasury.controller.activity.RecipeFavActivity;
import com.dw.btime.treasury.controller.activity.RecipeGroupActivity;
import com.dw.btime.treasury.controller.activity.RecipeListActivity;
import com.dw.btime.treasury.controller.activity.RecipeMainActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.controller.activity.TreasuryCommentListActivity;
import com.dw.btime.treasury.controller.activity.TreasuryFavListActivity;
import com.dw.btime.treasury.controller.activity.TreasuryPageActivity;
import com.dw.btime.treasury.controller.activity.TreasurySingleSearchActivity;
import com.dw.btime.treasury.controller.activity.TreasuryTagListActivity;
import com.dw.btime.treasury.controller.activity.TreasuryWebActivity;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

/**
 * Final, so register() cannot be overridden again below this class, and the call from the
 * constructor always runs exactly the body shown here.
 */
public final class Route_parent extends BaseRouteMap {
    /**
     * Registration happens once per construction, with no lazy step. A caller that builds this
     * object can read every route at once, without a separate setup call.
     */
    public Route_parent() {
        register();
    }

    /**
     * Adds every route of this module in one straight pass, with no branches or lookups. Each
     * entry's string appears twice, once in the RouteDef constructor and once as the map key. In
     * every entry shown the two literals are identical, so a maintainer changing a route must
     * change both, or the key and the definition will disagree.
     */
    @Override
    public void register() {
        // Runs BaseRouteMap's own registration before any entry of this class is added. Keeping it
        // first preserves that order relative to the puts below.
        super.register();
        // A single local is reused for every entry. Each new RouteDef replaces the reference, so
        // any call on def belongs to the most recently created route only.
        RouteDef def;
        
        // First instance of the four-step pattern: create the definition, attach the class to
        // open, set priority 0 and store under the route string. Every entry in this method passes
        // 0, so priority never tells these routes apart from each other.
        def = new RouteDef("qbb6url://parent/pt/prenatal/care");
        def.setClazz(PgntPrenatalCare.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/prenatal/care", def);
        
        def = new RouteDef("qbb6url://parent/pt/pgnt/news/list");
        def.setClazz(PgntNewsActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/pgnt/news/list", def);
        
        def = new RouteDef("qbb6url://parent/food/tag/list");
        def.setClazz(PgntTagListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/food/tag/list", def);
        
        def = new RouteDef("qbb6url://parent/food/list");
        def.setClazz(PgntEatActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/food/list", def);
        
        def = new RouteDef("qbb6url://parent/pregnant/childbirth/package");
        def.setClazz(PgntBirthPackageActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pregnant/childbirth/package", def);
        
        def = new RouteDef("qbb6url://parent/pregnant/weight/record");
        def.setClazz(PgntWeightRecordActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pregnant/weight/record", def);
        
        def = new RouteDef("qbb6url://parent/idea/comment/detail");
        def.setClazz(CommentDetailActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/comment/detail", def);
        
        // This route and the next five all target IdeaContainerActivity: question/detail,
        // answer/detail, question/list, question/add, question/answer/top and question/list/v1.
        // The class alone does not identify which of these six routes was used. Renaming or
        // removing that class affects all of them together.
        def = new RouteDef("qbb6url://parent/idea/question/detail");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/detail", def);
        
        def = new RouteDef("qbb6url://parent/idea/answer/detail");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/answer/detail", def);
        
        def = new RouteDef("qbb6url://parent/idea/question/list");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/list", def);
        
        def = new RouteDef("qbb6url://parent/idea/question/add");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/add", def);
        
        def = new RouteDef("qbb6url://parent/idea/question/answer/top");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/answer/top", def);
        
        def = new RouteDef("qbb6url://parent/idea/question/list/v1");
        def.setClazz(IdeaContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/list/v1", def);
        
        def = new RouteDef("qbb6url://parent/lib/comment/add");
        def.setClazz(AddCommentActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/lib/comment/add", def);
        
        // Unlike the other question-list routes, this /home variant points to
        // MyQuestionListActivity rather than IdeaContainerActivity.
        def = new RouteDef("qbb6url://parent/idea/question/list/home");
        def.setClazz(MyQuestionListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/idea/question/list/home", def);
        
        def = new RouteDef("qbb6url://parent/tag/list");
        def.setClazz(TreasuryTagListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/tag/list", def);
        
        def = new RouteDef("qbb6url://parent/search/single");
        def.setClazz(TreasurySingleSearchActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/search/single", def);
        
        def = new RouteDef("qbb6url://parent/audio/detail");
        def.setClazz(TreasuryAudioPlayActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/audio/detail", def);
        
        def = new RouteDef("qbb6url://parent/fav/list");
        def.setClazz(TreasuryFavListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/fav/list", def);
        
        def = new RouteDef("qbb6url://parent/recipe/fav");
        def.setClazz(RecipeFavActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/fav", def);
        
        def = new RouteDef("qbb6url://parent/recipe/group/list");
        def.setClazz(RecipeGroupActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/group/list", def);
        
        def = new RouteDef("qbb6url://parent/album/list");
        def.setClazz(TreasuryAlbumActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/album/list", def);
        
        def = new RouteDef("qbb6url://parent/lib/comment/list");
        def.setClazz(TreasuryCommentListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/lib/comment/list", def);
        
        // This entry and the next four, news/detail, recipe/matrial, recipe/nutrition/plan,
        // recipe/open/recipe and food/eat, all share TreasuryWebActivity. The route strings are
        // kept exactly as written, including their spelling, since they serve as lookup keys.
        def = new RouteDef("qbb6url://parent/news/detail");
        def.setClazz(TreasuryWebActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/news/detail", def);
        
        def = new RouteDef("qbb6url://parent/recipe/matrial");
        def.setClazz(TreasuryWebActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/matrial", def);
        
        def = new RouteDef("qbb6url://parent/recipe/nutrition/plan");
        def.setClazz(TreasuryWebActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/nutrition/plan", def);
        
        def = new RouteDef("qbb6url://parent/recipe/open/recipe");
        def.setClazz(TreasuryWebActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/open/recipe", def);
        
        def = new RouteDef("qbb6url://parent/food/eat");
        def.setClazz(TreasuryWebActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/food/eat", def);
        
        def = new RouteDef("qbb6url://parent/lib/page/home");
        def.setClazz(TreasuryPageActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/lib/page/home", def);
        
        def = new RouteDef("qbb6url://parent/recipe/list");
        def.setClazz(RecipeListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/list", def);
        
        def = new RouteDef("qbb6url://parent/recipe/home");
        def.setClazz(RecipeMainActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/home", def);
        
        def = new RouteDef("qbb6url://parent/news/list");
        def.setClazz(LitNewsActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/news/list", def);
        
        def = new RouteDef("qbb6url://parent/pt/course/chapter");
        def.setClazz(CourseChapterDetailActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/course/chapter", def);
        
        def = new RouteDef("qbb6url://parent/pt/course/detail/list");
        def.setClazz(CourseDetailListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/course/detail/list", def);
        
        def = new RouteDef("qbb6url://parent/pt/course/my");
        def.setClazz(MyCourseActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/course/my", def);
        
        def = new RouteDef("qbb6url://parent/pt/course/quality/list");
        def.setClazz(CourseQualityListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/course/quality/list", def);
        
        // The only entry whose class is not imported from a controller package. It is set up in
        // two stages: the usual class, priority and map put here, then the provider settings
        // below.
        def = new RouteDef("qbb6url://parent/provider");
        def.setClazz(ParentProvider.class);
        def.setPriority(0);
        map.put("qbb6url://parent/provider", def);
        
               // These calls come after map.put and act through def, which still refers to the
               // provider's RouteDef. They must stay before def is reassigned for the nurse route.
               // Moved past that point, they would configure ParentRecordNurseActivity's
               // definition instead. The init method is named by the string init.
               def.setProvider(true);
               def.setProviderInitMtd("init");
               // Each addService call passes the same string as both arguments, such as go and go.
               // Any new service added here follows that same pairing.
               def.addService("go", "go");
        
               def.addService("requestLikeAnswer", "requestLikeAnswer");
        
               def.addService("tryReUploadAnswerFromUpload", "tryReUploadAnswerFromUpload");
        
               def.addService("deleteLocalAnswer", "deleteLocalAnswer");
        
               def.addService("getFailedQuestion", "getFailedQuestion");
        
               def.addService("queryQuestionWithUpload", "queryQuestionWithUpload");
        
               def.addService("getNeedAddIdeas", "getNeedAddIdeas");
        
               def.addService("getAnswerLocalState", "getAnswerLocalState");
        
               // Last provider setting. The service names, openRecordDerail included, are used
               // exactly as written.
               def.addService("openRecordDerail", "openRecordDerail");
        
        // def now points to a new RouteDef, so the provider configuration above is finished. The
        // remaining entries return to the plain four-step pattern.
        def = new RouteDef("qbb6url://parent/record/nurse");
        def.setClazz(ParentRecordNurseActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/nurse", def);
        
        def = new RouteDef("qbb6url://parent/record/food");
        def.setClazz(ParentRecordFoodActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/food", def);
        
        def = new RouteDef("qbb6url://parent/preterm/guide");
        def.setClazz(ParentPretermGuideActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/preterm/guide", def);
        
        def = new RouteDef("qbb6url://parent/recipe/baby/food");
        def.setClazz(BabyFoodActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/recipe/baby/food", def);
        
        def = new RouteDef("qbb6url://parent/pt/baby/setting");
        def.setClazz(NewParentBabySetActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/baby/setting", def);
        
        def = new RouteDef("qbb6url://parent/record/diaper");
        def.setClazz(ParentRecordDiaperActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/diaper", def);
        
        def = new RouteDef("qbb6url://parent/pt/interaction_task/report");
        def.setClazz(ParentTaskReportActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/interaction_task/report", def);
        
        def = new RouteDef("qbb6url://parent/preterm/evaluation");
        def.setClazz(ParentPretermEvaluationActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/preterm/evaluation", def);
        
        def = new RouteDef("qbb6url://parent/pt/tools/list");
        def.setClazz(NewParentToolsActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/tools/list", def);
        
        def = new RouteDef("qbb6url://parent/record/sleep");
        def.setClazz(ParentRecordSleepActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/sleep", def);
        
        // This route and the evaluation/detail route below both open ParentAssistTmpActivity. The
        // list and detail keys do not map to separate classes.
        def = new RouteDef("qbb6url://parent/assist/evaluation/list");
        def.setClazz(ParentAssistTmpActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/assist/evaluation/list", def);
        
        def = new RouteDef("qbb6url://parent/assist/evaluation/detail");
        def.setClazz(ParentAssistTmpActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/assist/evaluation/detail", def);
        
        def = new RouteDef("qbb6url://parent/pt/interaction_task/lib");
        def.setClazz(NewParentTaskListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/interaction_task/lib", def);
        
        def = new RouteDef("qbb6url://parent/record/add");
        def.setClazz(ParentRecordAddActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/add", def);
        
        def = new RouteDef("qbb6url://parent/pt/interaction_task/detail");
        def.setClazz(NewParentTaskDetailActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/interaction_task/detail", def);
        
        // The final path segment is capitalised, Propaganda. It is a distinct key from
        // interaction_task/detail above, which targets NewParentTaskDetailActivity.
        def = new RouteDef("qbb6url://parent/pt/interaction_task/detail/Propaganda");
        def.setClazz(ParentTaskDetailPropagandaActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/interaction_task/detail/Propaganda", def);
        
        def = new RouteDef("qbb6url://parent/pt/daily/news/list");
        def.setClazz(ParentingDailyNewsListActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/pt/daily/news/list", def);
        
        def = new RouteDef("qbb6url://parent/record/calendar");
        def.setClazz(ParentRecordCalendarActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/record/calendar", def);
        
        def = new RouteDef("qbb6url://parent/search");
        def.setClazz(SearchContainerActivity.class);
        def.setPriority(0);
        map.put("qbb6url://parent/search", def);
        
    }
}
