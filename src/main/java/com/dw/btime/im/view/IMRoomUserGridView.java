/*
 * Shows a chat room's members as a grid of avatar cells, optionally followed by an add cell and a
 * delete cell, and reports taps to an OnThumbClickListener. updateList filters the users, puts the
 * current user first, sizes the user count from maxPhotoCount and whether the room is full, reuses
 * earlier ImUserItem objects by uid, and then swaps in the items list that RoomUserAdapter reads.
 * setMaxPhotoCount, setNeedAdd and setNeedDel are read during updateList, so they must be set
 * before it is called. Each user cell starts its avatar load through loadThumb. ViewHolder2 keeps
 * a request tag so that a recycled cell drops results from older loads.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class IMRoomUserGridView extends GridView {

    /**
     * Raised by the item click handler in init: onAdd for the add cell, onDel for the delete cell,
     * and onThumbClick with the member's uid for a user cell.
     */
    public interface OnThumbClickListener {
        void onAdd();

        void onDel();

        void onThumbClick(long uid);
    }

    private OnThumbClickListener listener;
    /**
     * Items currently shown. updateList replaces the whole list, and RoomUserAdapter reads it
     * through the outer instance. It is also the pool of ImUserItem objects that the next
     * updateList reuses by uid.
     */
    private List<BaseItem> items;
    private RoomUserAdapter adapter;
    private int avatarWidth;
    private int avatarHeight;
    private int addIconRes;
    private int delIconRes;
    /**
     * Total cell budget, with the add and delete cells counted in it. If it is never set it stays
     * 0, and updateList then builds no user cells.
     */
    private int maxPhotoCount;
    private boolean needDel;
    private boolean needAdd;

    public void setListener(OnThumbClickListener listener) {
        this.listener = listener;
    }

    public IMRoomUserGridView(Context context) {
        super(context);
        init();
    }

    public IMRoomUserGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMRoomUserGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int padding = getResources()
                .getDimensionPixelSize(R.dimen.im_room_info_grid_padding);
        // The top padding is two and two-thirds of the base value in integer math, evaluated as
        // padding*2 + (padding*2)/3. A base of 10 gives 20 + 6 = 26 on top, 20 at the bottom and
        // 10 on each side.
        setPadding(padding, padding * 2 + padding * 2 / 3, padding, padding * 2);
        avatarWidth = getResources().getDimensionPixelSize(R.dimen.im_room_info_avatar_width);
        avatarHeight = getResources().getDimensionPixelSize(R.dimen.im_room_info_avatar_height);
        addIconRes = R.drawable.ic_im_room_info_add;
        delIconRes = R.drawable.ic_im_room_info_del;

        // Clicks are dispatched on the clicked item's itemType. The bounds check and the null
        // checks turn a tap into a no-op when it arrives after the list shrank or after detach
        // cleared the listener.
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null && position >= 0 && position < adapter.getCount()) {
                    BaseItem item = (BaseItem) adapter.getItem(position);
                    if (item != null) {
                        if (item.itemType == RoomUserAdapter.ADD_ITEM) {
                            if (listener != null) {
                                listener.onAdd();
                            }
                        } else if (item.itemType == RoomUserAdapter.USER_ITEM) {
                            // The cast holds because updateList creates USER_ITEM entries only as
                            // ImUserItem, while the add and delete cells are plain BaseItem.
                            ImUserItem userItem = (ImUserItem) item;
                            if (listener != null) {
                                listener.onThumbClick(userItem.uid);
                            }
                        } else if (item.itemType == RoomUserAdapter.DEL_ITEM) {
                            if (listener != null) {
                                listener.onDel();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Measures with the largest AT_MOST height a spec can hold, so the grid takes the full height
     * of all its rows instead of scrolling itself. This lets it sit inside a scrolling parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setMaxPhotoCount(int maxPhotoCount) {
        this.maxPhotoCount = maxPhotoCount;
    }

    public void setNeedDel(boolean needDel) {
        this.needDel = needDel;
    }

    public void setNeedAdd(boolean needAdd) {
        this.needAdd = needAdd;
    }

    /**
     * Returns a new list without null entries or users whose status is 1. Each user whose id
     * equals myUid is inserted at index 0; if several match, the last one found ends up first.
     * Null or empty input returns null, and updateList then shows nothing. Non-empty input that is
     * filtered down to nothing returns an empty list, and updateList can still show the add and
     * delete cells.
     */
    private List<IMRoomUser> filterUsers(List<IMRoomUser> users, long myUid) {
        if (users != null && !users.isEmpty()) {
            List<IMRoomUser> temp = new ArrayList<>();
            for (IMRoomUser user : users) {
                if (user != null) {
                    if (user.getStatus() == null || user.getStatus() != 1) {
                        if (user.getUserId() != null && user.getUserId() == myUid) {
                            temp.add(0, user);
                        } else {
                            temp.add(user);
                        }
                    }
                }
            }
            return temp;
        }
        return null;
    }

    /**
     * Rebuilds the item list from the given users and publishes it to the adapter. For null or
     * empty input the grid ends up empty, with no add or delete cell.
     */
    public void updateList(List<IMRoomUser> users, long myUid) {
        List<BaseItem> items = new ArrayList<>();
        users = filterUsers(users, myUid);
        if (users != null) {
            boolean isFull = false;
            // The room counts as full once the filtered member count reaches the engine's maximum.
            // A full room gets no add cell, so the slot reserved for that cell goes to a user.
            if (users.size() >= BTEngine.singleton().getImMgr().getMaxRoomMember()) {
                isFull = true;
            }

            // Number of user cells. For example, with maxPhotoCount 10 and needDel set, a room
            // that is not full shows 8 users plus add plus delete, and a full room shows 9 users
            // plus delete. The add slot is reserved whenever the room isn't full, even if needAdd
            // is false.
            int temp = 0;
            if (isFull) {
                if (needDel) {
                    temp = maxPhotoCount - 1;
                } else {
                    temp = maxPhotoCount;
                }
            } else {
                if (needDel) {
                    temp = maxPhotoCount - 2;
                } else {
                    temp = maxPhotoCount - 1;
                }
            }
            // The count is clamped to the real size. With 3 users and a budget of 8, 3 cells are
            // built.
            temp = Math.min(temp, users.size());

            for (int i = 0; i < temp; i++) {
                IMRoomUser user = users.get(i);
                if (user != null) {
                    if (user.getStatus() == null || user.getStatus() != 1) {
                        // A missing user id becomes uid 0. That value is matched against cached
                        // items and is what onThumbClick reports.
                        long uid = 0;
                        if (user.getUserId() != null) {
                            uid = user.getUserId();
                        }

                        ImUserItem item = null;
                        // Looks for an ImUserItem with the same uid in the previous list and
                        // updates it in place. The match is removed from the old list, so a
                        // repeated uid in the new list gets a fresh item instead of sharing one
                        // object.
                        if (this.items != null) {
                            for (int j = 0; j < this.items.size(); j++) {
                                BaseItem temp2 = this.items.get(j);
                                if (temp2 != null && temp2.itemType == RoomUserAdapter.USER_ITEM) {
                                    ImUserItem temp3 = (ImUserItem) temp2;
                                    if (temp3.uid == uid) {
                                        temp3.update(user);
                                        this.items.remove(j);
                                        item = temp3;
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new ImUserItem(RoomUserAdapter.USER_ITEM, user);
                        }
                        // This is the local list being built, not the field. It shadows the field
                        // until the assignment below.
                        items.add(item);
                    }
                }
            }

            // Both extra cells come after the users, so they are always the last cells. The add
            // cell appears only when requested and the room is not full; the delete cell appears
            // whenever requested.
            if (needAdd && !isFull) {
                BaseItem addTemp = new BaseItem(RoomUserAdapter.ADD_ITEM);
                items.add(addTemp);
            }
            if (needDel) {
                BaseItem delTemp = new BaseItem(RoomUserAdapter.DEL_ITEM);
                items.add(delTemp);
            }
        }
        // The adapter reads the field directly, so on later calls it is enough to replace the
        // field and notify. The first call creates the adapter and attaches it.
        this.items = items;
        if (adapter == null) {
            adapter = new RoomUserAdapter();
            this.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * All three item types inflate the same layout and share ViewHolder2; getView fills the holder
     * differently for each type.
     */
    class RoomUserAdapter extends BaseAdapter {

        /**
         * These values also serve as view types, so they must stay within 0 to getViewTypeCount()
         * - 1, which is 0 to 2.
         */
        private static final int USER_ITEM = 0;
        private static final int ADD_ITEM = 1;
        private static final int DEL_ITEM = 2;

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {

            if (items != null && position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. The click handler works from the position, not the id.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem baseItem = (BaseItem) getItem(position);
            return baseItem.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = (BaseItem) getItem(position);
            if (baseItem == null) {
                return null;
            }
            // A new view is inflated only when no recycled view is offered. An itemType outside
            // the three known values leaves convertView null, and getView returns null.
            if (convertView == null) {
                if (baseItem.itemType == USER_ITEM || baseItem.itemType == ADD_ITEM || baseItem.itemType == DEL_ITEM) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.im_room_info_user_item_view,
                            parent, false);
                    ViewHolder2 holder = new ViewHolder2();
                    holder.avatar = convertView.findViewById(R.id.avatar_iv);
                    holder.name = convertView.findViewById(R.id.name_tv);
                    convertView.setTag(holder);
                } else {
                    convertView = null;
                }
            }
            if (convertView == null) {
                return null;
            }

            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (baseItem.itemType == USER_ITEM) {
                ImUserItem item = (ImUserItem) baseItem;
                if (holder != null) {
                    // Names longer than 10 characters are left-aligned and vertically centered;
                    // shorter names are centered.
                    if (!TextUtils.isEmpty(item.nickName)) {
                        holder.name.setBTTextSmaller(item.nickName);
                        if (item.nickName.length() > 10) {
                            holder.name.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        } else {
                            holder.name.setGravity(Gravity.CENTER);
                        }
                    } else {
                        // Text and gravity are reset because the view may be recycled from a cell
                        // that had a long name.
                        holder.name.setText("");
                        holder.name.setGravity(Gravity.CENTER);
                    }

                    // The display size is set before loadThumb, which starts no load when either
                    // dimension is not positive.
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = avatarWidth;
                        item.avatarItem.displayHeight = avatarHeight;
                        item.avatarItem.isAvatar = true;
                    }

                    // This gender default stays only when loadThumb returns early. If loadThumb
                    // finds no cache path it sets ic_relative_default_f, and a finished load
                    // replaces the image.
                    if (ConfigUtils.isMan(item.gender)) {
                        holder.avatar.setImageResource(R.drawable.ic_relative_default_m);
                    } else {
                        holder.avatar.setImageResource(R.drawable.ic_relative_default_f);
                    }

                    loadThumb(item.avatarItem, holder);
                }
            } else if (baseItem.itemType == ADD_ITEM) {
                if (holder != null) {
                    holder.name.setText("");
                    holder.avatar.setImageResource(addIconRes);
                }
            } else if (baseItem.itemType == DEL_ITEM) {
                if (holder != null) {
                    holder.name.setText("");
                    holder.avatar.setImageResource(delIconRes);
                }
            }

            return convertView;
        }
    }

    /**
     * The image loader target for one cell. requestTag holds the tag of the latest load issued for
     * the cell, and results carrying any other tag are dropped, so a recycled cell does not show
     * the previous user's avatar.
     */
    static class ViewHolder2 implements ITarget {
        public ImageView avatar;
        public MonitorTextView name;
        public int requestTag;

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int tag) {

        }

        /**
         * An error for the current load falls back to the default avatar through showResult.
         */
        @Override
        public void loadError(Drawable errorDrawable, int tag) {
            if (requestTag == tag) {
                showResult(null, tag);
            }
        }

        @Override
        public void loadResult(Object result, int tag) {
            // Any tag check happens in showResult. A null result also shows the default avatar.
            showResult((Drawable) result, tag);
        }

        public void showResult(Drawable drawable, int tag) {
            if (requestTag == tag) {
                if (drawable == null) {
                    avatar.setImageResource(R.drawable.ic_relative_default_f);
                } else {
                    avatar.setImageDrawable(drawable);
                }
            }
        }
    }

    /**
     * Resolves the image URL and cache path, stores them on the item, and starts the load. When
     * there is a plain url and no gsonData, the cache file is named after the MD5 of id + url, or
     * after the id if hashing fails. Otherwise gsonData is parsed into FileData once, kept on the
     * item, and ImageUrlUtil supplies the URL and path.
     */
    private void loadThumb(FileItem item, final ViewHolder2 holder) {
        // A new tag is issued before any return, so a pending earlier load for this holder is
        // ignored even when no load starts.
        holder.requestTag = RequestManager.generateRequestTag();
        if (item == null) {
            return;
        }
        if (item.displayWidth <= 0 || item.displayHeight <= 0) {
            return;
        }
        String thumbUrl = null, filePath = null;
        String existThumb = null;
        int fileSize = 0;

        if (!TextUtils.isEmpty(item.url) && TextUtils.isEmpty(item.gsonData)) {
            thumbUrl = item.url;
            String fileName = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                fileName = md5Digest.md5crypt(item.id + item.url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(fileName)) {
                filePath = FileConfig.getThumbnailCacheDir() + File.separator + item.id + ".jpg";
            } else {
                filePath = FileConfig.getThumbnailCacheDir() + File.separator + fileName + ".jpg";
            }
        } else {
            // The parsed FileData is cached on the item, so later binds skip the parse. If parsing
            // fails, the method returns and the default already set stays.
            if (item.fileData == null) {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
                if (item.fileData == null) {
                    return;
                }
            }
            FileData fileData = (FileData) item.fileData;

            if (fileData.getFid() != null) {
                long fid = fileData.getFid();
            }

            String[] temp = null;
            // Index 0 is the URL and index 1 is the cache path. When index 2 equals "larger",
            // indices 4 and 5 give an existing file and its size, which are passed to the loader.
            // parseInt throws NumberFormatException if index 5 is not numeric.
            temp = ImageUrlUtil.getFitInImageUrl(fileData, item.displayWidth, item.displayHeight, true, true);
            if (temp != null) {
                thumbUrl = temp[0];
                filePath = temp[1];

                if ("larger".equals(temp[2])) {
                    existThumb = temp[4];
                    fileSize = Integer.parseInt(temp[5]);
                }
            }
        }

        item.cachedFile = filePath;
        item.fileSize = fileSize;
        item.existedFile = existThumb;
        if (!TextUtils.isEmpty(filePath)) {
            // loadState becomes 2 when a load is started and 1 when there is no cache path.
            item.loadState = 2;
            BTImageLoader.loadImage(getContext(), thumbUrl, item.existedFile, item.cachedFile,
                    1, item.displayWidth, item.displayHeight,
                    item.fileSize, holder, holder.requestTag, null);
        } else {
            item.loadState = 1;
            holder.avatar.setImageResource(R.drawable.ic_relative_default_f);
        }
    }

    /**
     * The listener is dropped on detach, so later clicks do nothing. After a re-attach,
     * setListener must be called again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setListener(null);
    }
}
