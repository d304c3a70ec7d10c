// Part of the stand-in for the app's servers (see ApiServer): the mothers' rooms (/association/*). An
// association an editor sets up (addAssociation: its title, tags and picture) has a group chat room
// of ImArea; it is opened by id and secret (the id in base 36), and a user who joins becomes a member
// of its room.
package localserver;

import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.msg.association.Association;
import com.dw.btime.dto.msg.association.AssociationRes;
import com.dw.btime.dto.msg.association.UserAssociationRoomRes;
import com.dw.core.utils.GsonUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AssociationArea extends Area {
    /** aid -> the association */
    public final Map<Long, Association> associations = new ConcurrentHashMap<>();
    /** aid -> the id of its room in ImArea */
    public final Map<Long, Long> rooms = new ConcurrentHashMap<>();

    AssociationArea(ApiServer server) {
        super(server, "/association/");
    }

    /** An editor's association with its tags and picture (a URL, or null), its room owned by ownerUid; gives its aid. */
    public long addAssociation(String title, List<String> tags, String avatar, long ownerUid) {
        Association association = new Association();
        association.setTitle(title);
        association.setDes(GsonUtil.createGson().toJson(tags));
        association.setAvatar(avatar);
        long aid = newId();
        associations.put(aid, association);
        rooms.put(aid, server.im.addRoom(title, ownerUid));
        return aid;
    }

    @Override
    protected Object answer(Call call) {
        long aid = call.param("aid", 0L);
        Association association = associations.get(aid);
        boolean found = association != null && Long.toString(aid, 36).toUpperCase().equals(call.param("secret"));
        switch (call.path) {
            case "/association/get/by/id": {
                if (!found) {
                    return Call.error(404);
                }
                AssociationRes res = new AssociationRes();
                res.setAssociation(association);
                return res;
            }
            case "/association/join": {
                if (!found || call.uid == 0) {
                    return Call.error(404);
                }
                long roomId = rooms.get(aid);
                List<Long> members = server.im.members.get(roomId);
                UserAssociationRoomRes res = new UserAssociationRoomRes();
                res.setJoined(members.contains(call.uid));
                if (!res.getJoined()) {
                    members.add(call.uid);
                }
                IMRoom room = server.im.rooms.get(roomId);
                room.setSize(members.size());
                res.setImRoom(room);
                return res;
            }
            default:
                return null;
        }
    }
}
