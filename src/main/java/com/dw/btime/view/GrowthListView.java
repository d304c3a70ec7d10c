/*
 * Shows one baby's growth records as a list with an empty state, pull-to-refresh and paged
 * loading. Records come from the growth manager's cache in loadItems, and from replies handed to
 * onGrowthReturn and onDeleteReturn. Each row gets reference bands (PSD3, NSD3, P15 and P85
 * values) for height, weight and head. The bands are looked up by sex and by age in seconds, with
 * a corrected age for preterm babies. The adapter and every load path share mItems, so each change
 * to it is followed by an adapter notify or a new adapter.
 */
package com.dw.btime.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.BTListBaseView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.growth.GrowthDataListRes;
import com.dw.btime.dto.growth.PretermModule;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.fragment.tools.GrowthPageFragment;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.growth.GrowthType;
import com.dw.btime.view.growth.GrowthUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GrowthListView extends BTListBaseView{

	/**
	 * Created on the first load and only notified afterwards. onDestroy clears it, so a later load
	 * would create and attach a new one.
	 */
	private GrowthListAdapter adapter;
	
	private OnGrowthOperListener operListener;
	/**
	 * Looked up lazily from mEmpty on the first setEmptyVisible call.
	 */
	private MonitorTextView emptyPromptView;
	
	/**
	 * Item types double as adapter view types, so they must stay between 0 and
	 * getViewTypeCount()-1.
	 */
	public static final int TYPE_GROWTH = 0;
	public static final int TYPE_MORE = 1;
	/**
	 * One shared footer row. onMoreGrowth removes it before appending a page and adds it back only
	 * while more pages are expected.
	 */
	private BaseItem moreItem = new BaseItem(TYPE_MORE);
	
	/**
	 * Id of the request started by onBTMore. A reply with this id is treated as a further page,
	 * and any other reply as a full reload. It stays 0 until the first load-more.
	 */
	private long refreshRequestId = 0;
	
	/**
	 * Inflates the layout and shows cached records at once if any exist. In every case it then
	 * asks the growth manager to refresh, and the reply later arrives at onGrowthReturn.
	 */
	public GrowthListView(BaseActivity context, GrowthPageFragment fragment, long babyId) {
		super(context);
		this.activity = context;
		this.fragment = fragment;
		this.babyId = babyId;
		View view = LayoutInflater.from(context).inflate(R.layout.growth_page_list, this, true);
		mEmpty = view.findViewById(R.id.empty);
		mProgress = view.findViewById(R.id.progress);
		mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
		mUpdateBar.setRefreshListener(this);
		mListView = (ListView)view.findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (operListener != null) {
					// The click position counts the header added below, so it is shifted back to
					// an index in mItems. A tap on the header becomes -1, and getItem returns null
					// for it.
					position -= mListView.getHeaderViewsCount();
					if (adapter != null) {
						if (adapter.getItem(position) != null) {
							operListener.onItemClick((GrowthListItem)adapter.getItem(position));
						}
					}
				}
			}
		});

		// A transparent header view, which is why clicks subtract getHeaderViewsCount().
		ImageView dummyView = new ImageView(getContext());
		dummyView.setScaleType(ImageView.ScaleType.FIT_XY);
		dummyView.setImageDrawable(new ColorDrawable(0));

		mListView.addHeaderView(dummyView);
		startButton = (Button) mEmpty.findViewById(R.id.btn_start);
		startButton.setBackgroundResource(R.drawable.btn_yellow_bg_with_shadow_n_v2);
		// The start button, which opens growth input through the fragment, is shown unless the
		// baby's right value is 2.
		if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId)) != 2) {
			startButton.setVisibility(VISIBLE);
			startButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (GrowthListView.this.fragment != null) {
						GrowthListView.this.fragment.toGrowthInput();
					}
				}
			});
		} else {
			startButton.setVisibility(GONE);
		}		
		GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
		Config config = BTEngine.singleton().getConfig();
		List<GrowthData> tmp = growthMgr.getGrowthList(babyId, false);
		// With no cached records, the stored last-update time for this baby is removed from the
		// config before the refresh is requested.
		if (tmp != null && !tmp.isEmpty()) {
			setState(0, false, false, true);
			loadItems();
		} else {
			setState(1, false, true, true);
			config.removeLastUpdateGrowthTimeByBID(babyId);
		}
		growthMgr.refreshGrowthList(babyId);
	}
	
	public void setOnGrowthOperListener(OnGrowthOperListener l) {
		operListener = l;
	}

	public void moveToTop() {
		BTViewUtils.moveListViewToTop(mListView);
	}
	
	/**
	 * Handles a growth list reply. Only a reply whose requestId equals refreshRequestId counts as
	 * a load-more page. Every other reply, failures included, rebuilds the list from the cache.
	 */
	public void onGrowthReturn(Message msg) {
		Bundle bd = msg.getData();
		int requestId = bd.getInt("requestId", 0);
		setState(0, false, false, true);
		boolean loadMore = false;
		if (refreshRequestId != 0 && refreshRequestId == requestId)
			loadMore = true;
		GrowthDataListRes res = null;
		List<GrowthData> list = null;
		boolean more = false;
		if (ErrorCode.isOK(msg.arg1)) {
			res = (GrowthDataListRes)msg.obj;
			if (res != null) {
				list = res.getList();
			}
			if (loadMore) {
				// A full page hints at more data: with count 20, a reply of 20 records adds the
				// footer again, and one of 12 does not. A failed page gives a null list and no
				// footer.
				int count = bd.getInt("count", 0);
				if (list != null && list.size() >= count) {
					more = true;
				}
			}
		}
		if (loadMore) {
			onMoreGrowth(list, more);
		} else {
			loadItems();
		}
	}
	
	/**
	 * After a successful delete, removes the first row whose growth id equals gid. It then shows
	 * the empty state if no rows are left.
	 */
	public void onDeleteReturn(Message msg) {
		if (ErrorCode.isOK(msg.arg1)) {
			Bundle bd = msg.getData();
			long gid = bd.getLong("gid", 0);
			if (mItems != null) {
				for (int i = 0; i < mItems.size(); i++) {
					if (mItems.get(i).itemType == TYPE_GROWTH) {
						GrowthListItem item = (GrowthListItem) mItems.get(i);
						// getId() is a Long and is unboxed for the compare, so the null check must
						// come first.
						if (item.growthData != null && item.growthData.getId() != null
								&& item.growthData.getId() == gid) {
							mItems.remove(i);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							break;
						}
					}
				}
			}
			if(mItems!=null&&mItems.size()>0){
				setEmptyVisible(false, false, null);
			}else{
				setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(activity),null);
				updateStartButton();
			}
		}
	}

	private Button startButton;
	private BaseActivity activity;
	private GrowthPageFragment fragment;
	private long babyId;
	
	/**
	 * When offline, hides the start button so the network error prompt stands alone. When online,
	 * it uses the same rule as the constructor.
	 */
	private void updateStartButton() {
		if (!BTNetWorkUtils.networkIsAvailable(activity)) {
			startButton.setVisibility(View.GONE);
		} else {
			if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId)) != 2) {
				startButton.setVisibility(VISIBLE);
				startButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GrowthListView.this.fragment != null) {
							GrowthListView.this.fragment.toGrowthInput();
						}
					}
				});
			} else {
				startButton.setVisibility(GONE);
			}
		}
	}
	
	public void onUpdateDatas() {
		loadItems();
	}
	
	/**
	 * Rebuilds all rows from the manager's cached list, reusing rows for records already shown
	 * through getOrCreateItem. A null cached list leaves mItems, the adapter and the empty state
	 * unchanged.
	 */
	private void loadItems() {
		List<GrowthData> list = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
		List<BaseItem> items = new ArrayList<BaseItem>();
		if (list != null) {
			GrowthData data;
			GrowthListItem item;
			BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
			PretermModule preterm = BTEngine.singleton().getGrowthMgr().getGrowthPretermModule(babyId);
			int height, weight, headwidth;
			long age;
			// A missing baby counts as not a boy, so the girl tables are used.
			boolean isBoy = (baby != null && ConfigUtils.isMan(baby.getGender()));
			for (int i = 0; i < list.size(); i++) {
				data = list.get(i);
				if (data != null) {
					item = getOrCreateItem(baby, data);
					// Missing measurements become 0. A measurement's reference values are set only
					// when it is above 0; otherwise the item's fields are left as they were.
					height = data.getHeight() != null ? data.getHeight() : 0;
					weight = data.getWeight() != null ? data.getWeight() : 0;
					headwidth = data.getHead() != null ? data.getHead() : 0;
					long birthtime = 0;
					if (data.getRecordTime() != null) {
						birthtime = data.getRecordTime().getTime();
					}
					// Age is the seconds from birthday to record time, possibly replaced by the
					// preterm corrected age.
					age = computeAgeSeconds(item, preterm, birthtime, getBirthdayMillis(baby));
					if (isBoy) {
						if (height > 0) {
							item.hMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEIGHT_B);
							item.hMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEIGHT_B);
							item.hP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEIGHT_B);
							item.hP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEIGHT_B);
						}
						if (weight > 0) {
							item.wMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GWEIGHT_B);
							item.wMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GWEIGHT_B);
							item.wP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GWEIGHT_B);
							item.wP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GWEIGHT_B);
						}
						if (headwidth > 0) {
							item.hwMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEAD_B);
							item.hwMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEAD_B);
							item.hwP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEAD_B);
							item.hwP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEAD_B);
						}
					} else {
						if (height > 0) {
							item.hMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEIGHT_G);
							item.hMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEIGHT_G);
							item.hP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEIGHT_G);
							item.hP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEIGHT_G);
						}
						if (weight > 0) {
							item.wMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GWEIGHT_G);
							item.wMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GWEIGHT_G);
							item.wP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GWEIGHT_G);
							item.wP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GWEIGHT_G);
						}
						if (headwidth > 0) {
							item.hwMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEAD_G);
							item.hwMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEAD_G);
							item.hwP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEAD_G);
							item.hwP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEAD_G);
						}
					}
					items.add(item);
				}
			}
			// mItems is replaced only after the loop, because getOrCreateItem searches and shrinks
			// the old list while the new one is built.
			mItems = items;
			if (adapter == null) {
				adapter = new GrowthListAdapter();
				mListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			if(mItems!=null&&mItems.size()>0){
				setEmptyVisible(false, false, null);
			}else{
				setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(activity),null);
				updateStartButton();
			}
		}
	}
	
	/**
	 * Returns the existing row with the same growth id, updated with the new data, or a new row
	 * when none matches. A matched row is removed from the old list so no later record can match
	 * it again. A record with a null id searches for gid -1.
	 */
	private GrowthListItem getOrCreateItem(BabyData baby, GrowthData growthData) {
		GrowthListItem item = null;
		if (mItems != null) {
			long id = -1;
			if (growthData.getId() != null) {
				id = growthData.getId();
			}
			for (int j = 0; j < mItems.size(); j++) {
				if (mItems.get(j) != null &&
						mItems.get(j).itemType == TYPE_GROWTH) {
					GrowthListItem candidate = (GrowthListItem) mItems.get(j);
					if (candidate.gid == id) {
						//更新数据，并从旧列表中移走
						candidate.update(growthData, baby);
						mItems.remove(j);
						item = candidate;
						break;
					}
				}
			}
		}
		if (item == null) {
			return new GrowthListItem(growthData, baby, TYPE_GROWTH);
		}
		return item;
	}
	
	@Override
	public void setEmptyVisible(boolean visible, boolean isNetError, String netErrorstring) {
		super.setEmptyVisible(visible,isNetError,netErrorstring);
		// Both branches fill the same prompt view. The flag picks either the empty-growth text and
		// icon or the no-network ones.
		if(!isNetError){
			if(emptyPromptView == null){
				emptyPromptView = (MonitorTextView) mEmpty.findViewById(R.id.tv_empty_prompt);
			}
			if(mEmpty != null){
				mEmpty.setBackgroundResource(R.color.bg_card_item);
			}
			emptyPromptView.setBTText(getResources().getString(R.string.str_growth_empty));
			emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_growth_empty, 0, 0);
			emptyPromptView.setTextColor(getResources().getColor(R.color.text_desc));
			emptyPromptView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.growth_empty_drawable_padding));
		}else{
			if(emptyPromptView == null){
				emptyPromptView = (MonitorTextView) mEmpty.findViewById(R.id.tv_empty_prompt);
			}
			if(mEmpty != null){
				mEmpty.setBackgroundResource(R.color.bg_card_item);
			}
			emptyPromptView.setBTText(getResources().getString(R.string.str_net_not_avaliable));
			emptyPromptView.setTextColor(getResources().getColor(R.color.text_prompt_1));
			emptyPromptView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_no_net, 0, 0);
			emptyPromptView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.network_exception_drawable_padding));
		}
	}

	/**
	 * Appends one page of records after the current rows. Unlike loadItems, it always makes new
	 * rows and never rebuilds, so rows already shown stay as they are.
	 */
	protected void onMoreGrowth(List<GrowthData> list, boolean more) {
		if (mItems == null) {
			mItems = new ArrayList<BaseItem>();
		} else {
			//去掉loading more
			if(mItems.size()>0){
				// Searches from the end, where the footer sits, and removes only one footer.
				for (int i = mItems.size()-1; i >=0; i--) {
					if(BaseItem.isType(mItems.get(i), TYPE_MORE)){
						mItems.remove(i);
						break;
					}
				}
			}
		}
		if (list != null) {
			GrowthData data;
			GrowthListItem item;
			BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
			int size = list.size();
			int height, weight, headwidth;
			long age;
			PretermModule preterm = BTEngine.singleton().getGrowthMgr().getGrowthPretermModule(babyId);
			boolean isBoy = (baby != null && ConfigUtils.isMan(baby.getGender()));
			for (int i = 0; i < size; i++) {
				data = list.get(i);
				if (data != null) {
					item = new GrowthListItem(data, baby, TYPE_GROWTH);
								
					height = data.getHeight() != null ? data.getHeight() : 0;
					weight = data.getWeight() != null ? data.getWeight() : 0;
					headwidth = data.getHead() != null ? data.getHead() : 0;
					
					long birthtime = 0;
					if (data.getRecordTime() != null) {
						birthtime = data.getRecordTime().getTime();
					}
					age = computeAgeSeconds(item, preterm, birthtime, getBirthdayMillis(baby));
					if (isBoy) {
						if (height > 0) {
							item.hMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEIGHT_B);
							item.hMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEIGHT_B);
							item.hP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEIGHT_B);
							item.hP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEIGHT_B);
						}
						if (weight > 0) {
							item.wMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GWEIGHT_B);
							item.wMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GWEIGHT_B);
							item.wP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GWEIGHT_B);
							item.wP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GWEIGHT_B);
						}
						if (headwidth > 0) {
							item.hwMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEAD_B);
							item.hwMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEAD_B);
							item.hwP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEAD_B);
							item.hwP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEAD_B);
						}
					} else {
						if (height > 0) {
							item.hMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEIGHT_G);
							item.hMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEIGHT_G);
							item.hP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEIGHT_G);
							item.hP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEIGHT_G);
						}
						if (weight > 0) {
							item.wMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GWEIGHT_G);
							item.wMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GWEIGHT_G);
							item.wP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GWEIGHT_G);
							item.wP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GWEIGHT_G);
						}
						if (headwidth > 0) {
							item.hwMaxValue = GrowthUtils.valueForPSD3(getContext(), age, GrowthType.GHEAD_G);
							item.hwMinValue = GrowthUtils.valueForNSD3(getContext(), age, GrowthType.GHEAD_G);
							item.hwP15Value = GrowthUtils.valueForP15(getContext(), age, GrowthType.GHEAD_G);
							item.hwP85Value = GrowthUtils.valueForP85(getContext(), age, GrowthType.GHEAD_G);
						}
					}
					mItems.add(item);
				}
			}
		}
		// The footer goes last so that the next page's backward search finds it first.
		if (more) {
			mItems.add(moreItem);
		}
		if (adapter == null) {
			adapter = new GrowthListAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns 0 when the baby or its birthday is missing. The age then equals the record time in
	 * seconds since the epoch.
	 */
	private long getBirthdayMillis(BabyData babyData) {
		long birthtime = 0;
		if (babyData != null && babyData.getBirthday() != null) {
			birthtime = babyData.getBirthday().getTime();
		}
		return birthtime;
	}
	/**
	 * Returns the age in seconds at the record time, or 0 for a null item. For a stage-1 preterm
	 * baby, the corrected age adds the offset d and subtracts the time lived so far. It replaces
	 * the plain age only above the limit, and then pretermStage is set.
	 */
	private long computeAgeSeconds(GrowthListItem item, PretermModule preterm, long recordTimeMillis, long babyBirthdayMillis) {
		long age = 0;
		if (item == null) {
			return age;
		}
		// Example: a record made 30 days after birth gives 2,592,000 seconds.
		age = (recordTimeMillis - babyBirthdayMillis) / 1000;
		if (preterm != null) {
			//早产儿
			item.preterm = true;
			int pretermStage = 0;
			if (preterm.getPretermStage() != null) {
				pretermStage = preterm.getPretermStage();
			}
			if (pretermStage == 1) {
				int year = preterm.getYear() != null ? preterm.getYear() : 0;
				int month = preterm.getMonth() != null ? preterm.getMonth() : 0;
				int day = preterm.getDay() != null ? preterm.getDay() : 0;
				//计算相差时间
				int months = 12*year+month; //相差月份
				// months at 2628028.8 s each plus days at 86400 s each
				long d = (long)(months*2.6280288E06F + day*86400.0F);
				//从实际生日到出生日的相差时间
				long dmills = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0) - babyBirthdayMillis;
				// Example: with year 0, month 2 and day 10, d is about 6,120,057 seconds.
				// correctedAge is d plus age, minus the seconds between birthday and the time
				// DateUtils returns for now.
				long correctedAge = (d-(dmills/1000))+age;
				// the corrected age is only used once it exceeds 60 months
				if (correctedAge > 157681728L) {
					item.pretermStage = true;
					age = correctedAge;
				}
			}
		}
		return age;
	}
	
	/**
	 * Adapter over mItems with two view types. Growth rows are drawn by GrowthListItemView, and
	 * the more footer is inflated from list_more.
	 */
	class GrowthListAdapter extends BaseAdapter {

		     private GrowthListAdapter() {
		     }

		     @Override
		     public int getCount() {
		    	if (mItems == null) {
		    		return 0;
		    	} else {
		    		return mItems.size();
		    	}
		     }
		     
		     @Override
		     public int getViewTypeCount() {
		    	 // Must cover both TYPE_GROWTH and TYPE_MORE, since getItemViewType returns
		    	 // itemType directly.
		    	 return 2;
		     }
		     
		     @Override
		     public int getItemViewType(int position) {
		    	 BaseItem item = (BaseItem) getItem(position);
		    	 return item.itemType;
		     }

		     @Override
		     public Object getItem(int position) {
		    	 // Out-of-range positions, including -1 from a header click, return null.
		    	 if (mItems != null && position >= 0 && position < mItems.size()) {
		    		 return mItems.get(position);
		    	 } else {
		    		 return null;
		    	 }
		     }

		     @Override
		     public long getItemId(int position) {
		    	 return 0;
		     }

		     @Override
		     public View getView(int position, View convertView, ViewGroup parent) {
		    	 BaseItem item = (BaseItem) getItem(position);
		    	 if (item == null) {
		    		 return null;
		    	 }
		    	 // The ListView recycles views by view type, so a recycled view matches the item's
		    	 // type and only a null convertView needs building.
		    	 if (convertView == null) {
		    		 if (item.itemType == TYPE_GROWTH) {
		    			 convertView = new GrowthListItemView(getContext());
		    			 convertView.setId(R.id.growth_list_view_item);
		    		 } else {
		    			 convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_more, parent, false);
		    			 MoreItemHolder holder = new MoreItemHolder();
		    			 holder.progressBar = convertView.findViewById(R.id.more_item_progress);
		    			 convertView.setTag(holder);
		    		 }
		    	 }
		    	 if (item.itemType == TYPE_GROWTH) {
		    		 GrowthListItem listItem = (GrowthListItem) item;
		    		 // A cast failure is printed, and the view is returned without new data.
		    		 try{
		    			 ((GrowthListItemView) convertView).setInfo(listItem);
		    		 }catch(ClassCastException e){
		    			 e.printStackTrace();
		    		 }

		    	 } else {
		    		 MoreItemHolder holder = (MoreItemHolder)convertView.getTag();
		    		 if (holder != null) {
		    			 // The footer's spinner follows mIsGetMore from the base view.
		    			 if (mIsGetMore) {
		    				 holder.progressBar.setVisibility(View.VISIBLE);
		    			 } else {
		    				 holder.progressBar.setVisibility(View.GONE);
		    			 }
		    		 }
		    	 }
		    	 return convertView;
		     }
	     }
	
	public interface OnGrowthOperListener {
		public void onItemClick(GrowthListItem item);
	}

	@Override
	public void onBTMore() {
		// Starts a load-more only when mState is 0. It keeps the request id so onGrowthReturn can
		// tell the page apart from a full refresh.
		if (mState == 0) {
			setState(3, false, false, true);
			refreshRequestId = BTEngine.singleton().getGrowthMgr().refreshGrowthList(babyId);
		}
	}

	@Override
	public void onDoRefresh(RefreshableView view) {
		// The refresh id is not stored, so its reply goes through the full reload path in
		// onGrowthReturn.
		if (mState == 0) {
			BTEngine.singleton().getGrowthMgr().refreshGrowthList(babyId);
			setState(2, true, false, true);
		}
	}

	@Override
	public int getBTItemMoreType() {
		return 0;
	}
	
	@Override
	public void onDestroy() {
		// The adapter reference is dropped after the base cleanup.
		super.onDestroy();
		adapter = null;
	}
	
}
