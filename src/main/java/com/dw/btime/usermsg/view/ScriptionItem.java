/*
 * Holds one message row built from MsgData and turns its main file and attachment pictures into
 * FileItems for image loading. The constructor and update fill the same fields. update clears the
 * old file list first and sets fileForB2 to null when the new data has none. The avatar is kept as
 * a separate FileItem, and getAllFileList puts it ahead of the message files. getSubLogtrackInfos
 * builds analytics entries from the attachments.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgTitleInfo;
import com.dw.btime.util.FileDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScriptionItem extends BaseItem {
	public String title;
	public Date createDate;
	public MsgTitleInfo titleInfo;
	public String content;
	public int progress;
	public long mid;
	public int msgType;
	public int local;
	public String url;
	public String detail;
	public String titleDetail;
	public List<MsgAttach> attachList;
	public String avatar;
	public String filename;
	public FileItem fileForB2;
	public boolean isVideo = false;

	public ScriptionItem(int itemType, long mid, MsgData msgData, int msgType, int local, Date time){
		super(itemType);
		this.mid = mid;
		// The key comes from mid and is shared by every FileItem built from the row key here,
		// tying loaded files to this row.
		this.key = createKey(mid);
		this.msgType = msgType;
		this.local = local;
		if(msgData != null){
			this.title = msgData.getTitle();
			this.createDate = time;
			this.content = msgData.getContent();
			this.url = msgData.getUrl();
			this.detail = msgData.getDetail();
			this.attachList = msgData.getAttachList();
			this.filename = msgData.getFile();
			this.titleInfo = msgData.getTitleInfo();
			this.titleDetail = msgData.getTitleDetail();
			// num is the index given to each FileItem. The main file takes 0, and every attachment
			// slot advances it even when skipped. For example, a file plus attachments [picture,
			// null, picture] gives indices 0, 1 and 3.
			int num = 0;
			if(!TextUtils.isEmpty(this.filename)){
				FileItem item = new FileItem(itemType, num, key);
				// The main file is flagged local when local is positive.
				item.local = local > 0;
				item.fitType = 2;
				// The row's isVideo reflects only the main file, because attachment pictures are
				// always marked as not video.
				isVideo = item.isVideo = FileDataUtils.isVideo(filename);
				item.setData(filename);
				if(fileItemList == null){
					fileItemList = new ArrayList<>();
				}
				fileItemList.add(item);
				num++;
			}
			if(attachList != null){
				for(int i = 0; i < attachList.size(); i++){
					MsgAttach attach = attachList.get(i);
					if(attach != null && !TextUtils.isEmpty(attach.getPicture())){
						FileItem item = new FileItem(itemType, num, key);
						item.fitType = 2;
						item.isVideo = false;
						item.setData(attach.getPicture());
						num++;
						if(fileItemList == null){
							fileItemList = new ArrayList<>();
						}
						fileItemList.add(item);
					}else{
						num++;
					}
				}
			}
			if(!TextUtils.isEmpty(msgData.getFileForB2())){
				// fileForB2 takes its key from System.nanoTime instead of the row key, so each
				// creation gets its own key.
				fileForB2 = new FileItem(itemType, 0, String.valueOf(System.nanoTime()));
				fileForB2.fitType = 2;
				fileForB2.isVideo = false;
				fileForB2.setData(msgData.getFileForB2());
			}

		}
	}

	public void update(MsgData msgData, Date time){
		if(msgData != null){
			this.title = msgData.getTitle();
			this.createDate = time;
			this.content = msgData.getContent();
			this.url = msgData.getUrl();
			this.detail = msgData.getDetail();
			this.attachList = msgData.getAttachList();
			this.filename = msgData.getFile();
			this.titleInfo = msgData.getTitleInfo();
			this.titleDetail = msgData.getTitleDetail();
			int num = 0;
			// isVideo and the list are reset so entries from the previous data don't survive. The
			// list object itself is reused.
			isVideo = false;
			if(fileItemList != null){
				fileItemList.clear();
			}
			if(!TextUtils.isEmpty(this.filename)){
				FileItem item = new FileItem(itemType, num, key);
				item.fitType = 2;
				isVideo = item.isVideo = FileDataUtils.isVideo(filename);
				item.setData(filename);
				if(fileItemList == null){
					fileItemList = new ArrayList<>();
				}
				fileItemList.add(item);
				num++;
			}
			if(attachList != null){
				for(int i = 0; i < attachList.size(); i++){
					MsgAttach attach = attachList.get(i);
					if(attach != null && !TextUtils.isEmpty(attach.getPicture())){
						FileItem item = new FileItem(itemType, num, key);
						item.fitType = 2;
						item.isVideo = false;
						item.setData(attach.getPicture());
						num++;
						if(fileItemList == null){
							fileItemList = new ArrayList<>();
						}
						fileItemList.add(item);
					}else{
						num++;
					}
				}
			}
			if(!TextUtils.isEmpty(msgData.getFileForB2())) {
				fileForB2 = new FileItem(itemType, 0, String.valueOf(System.nanoTime()));
				fileForB2.fitType = 2;
				fileForB2.isVideo = false;
				fileForB2.setData(msgData.getFileForB2());
			} else {
				fileForB2 = null;
			}
		}
	}

	public void addAvatar(String avatar){
		// An empty avatar is ignored, and any existing avatarItem is kept.
		if(TextUtils.isEmpty(avatar)){
			return;
		}
		this.avatar = avatar;
		this.avatarItem = new FileItem(itemType, 0, key);
		avatarItem.fitType = 2;
		avatarItem.isAvatar = true;
		avatarItem.setData(avatar);
	}

	public void updateAvatar(String avatar){
		if(TextUtils.isEmpty(avatar)){
			return;
		}
		// An unchanged url keeps the current avatarItem as it is.
		if(TextUtils.equals(avatar, this.avatar)){
			return;
		}
		this.avatar = avatar;
		this.avatarItem = new FileItem(itemType, 0, key);
		avatarItem.fitType = 2;
		avatarItem.isAvatar = true;
		avatarItem.setData(avatar);
	}

	@Override
	public List<FileItem> getAllFileList() {
		List<FileItem> items = new ArrayList<>();
		if(avatarItem != null){
			items.add(avatarItem);
		}
		if(fileItemList != null){
			items.addAll(fileItemList);
		}
		return items;
	}

	public List<AliAnalytics.LogCompose> getSubLogtrackInfos(){
		// Returns null rather than an empty list when there are no attachments, and null
		// attachments are skipped.
		List<AliAnalytics.LogCompose> composes = null;
		if (attachList != null && !attachList.isEmpty()){
			composes = new ArrayList<>();
			for (MsgAttach attach : attachList){
				if (attach != null) {
					composes.add(new AliAnalytics.LogCompose(attach.getLogTrackInfo(),null));
				}
			}
		}
		return composes;
	}

}
