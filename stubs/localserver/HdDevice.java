// Stand-in for the smart device the app binds and controls (a story machine with its own Wi-Fi
// access point), which can't be had here: a host on this machine, not part of the server. Its access
// point is a TCP server on 127.0.0.1 (port: the system property btime.hd.ap.port, else the server's
// port plus 701) speaking the frames of the app's WifiDataHandleHelper: it answers the app's
// queries (error code, version, bind status, the Wi-Fi networks it sees) and takes a binding (home
// Wi-Fi, user, baby, the app's tag). With a binding to a network it sees it goes online: it reports
// itself to the server (HdArea.deviceOnline), which gives it an account (hdUid), signs in to the IM
// broker with it and takes the app's commands on "ais/<hdUid>/<cmdType>" (AISBaseMsg as JSON),
// answering each on "ais/<sender>/<cmdType>" with its status (an alarm command with its alarms); a
// changed play mode is reported to the binding user as a status push (request id 0), and so is its
// progress while it plays. In the sleep mode it plays the server's sleep albums, and its status
// names the album and track it plays.
// It keeps what the app sends it to keep: the custom habits it greets with, the custom alarm rings,
// its alarms and the baby; told it is unbound (by its admin), it stops and forgets its binding.
package localserver;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISAlarmData;
import com.dw.btime.dto.hardware.im.AISAlarmPushData;
import com.dw.btime.dto.hardware.im.AISAlarmRespData;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.dto.hardware.im.AisBidPushData;
import com.dw.btime.dto.hardware.im.AisHabitData;
import com.dw.btime.dto.hardware.im.AisHabitPushData;
import com.dw.btime.dto.hardware.ring.AISRingPushData;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;
import com.dw.core.utils.GsonUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HdDevice {
    /** the device type of a device bound over its access point (the app's "mini") */
    public static final int DEVICE_TYPE = 2;
    /** the status a completed binding reports (the app's read code of the bind request) */
    private static final int BOUND = 0x06;

    private final ApiServer server;
    private final byte[] id;
    /** the device id as the app reads it: the 12 id bytes in hex */
    public final String deviceId;
    /** the Wi-Fi networks the device sees (with their passwords): ssid, password, ssid, password, ... */
    private final String[] networks;
    private final ServerSocket ap;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    /** what the binding gave: the home Wi-Fi, the user, the baby and the app's tag */
    public volatile String ssid, password, tag;
    public volatile long uid, bid;
    /** the binding the server gave when the device went online, or null */
    public volatile HDBindInfo binding;
    /** the device's state, as it reports it */
    public final AISDeviceStatusRespData status = new AISDeviceStatusRespData();
    /** the commands taken over MQTT, in order */
    public final List<AISBaseMsg> commands = new CopyOnWriteArrayList<>();
    /** the custom habits the app sent (its last list) */
    public volatile List<AisHabitData> habits = new ArrayList<>();
    /** the custom alarm rings the app sent: rid -> name */
    public final Map<Long, String> rings = new ConcurrentHashMap<>();
    /** the device's alarms (the app sends their whole list on each change) */
    public volatile List<AISAlarmData> alarms = new ArrayList<>();
    private volatile MqttClient mqtt;

    /** A device with the given 12-byte id that sees the given networks (ssid, password pairs). */
    public HdDevice(ApiServer server, byte[] id, String... networks) throws IOException {
        this.server = server;
        this.id = id.clone();
        StringBuilder hex = new StringBuilder();
        for (byte b : id) {
            hex.append(String.format("%02x", b & 0xff));
        }
        this.deviceId = hex.toString();
        this.networks = networks;
        int port = Integer.getInteger("btime.hd.ap.port", Integer.getInteger("btime.server.port", 18080) + 701);
        ap = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        status.setOnLine(true);
        status.setBattery(2);
        status.setPlayMode(8);
        status.setPlaystatus(0);
        status.setVolume(50);
        Thread accept = new Thread(this::accept, "HdDevice-ap");
        accept.setDaemon(true);
        accept.start();
        Thread report = new Thread(this::report, "HdDevice-report");
        report.setDaemon(true);
        report.start();
    }

    public String host() {
        return ap.getInetAddress().getHostAddress();
    }

    public int port() {
        return ap.getLocalPort();
    }

    public void stop() throws Exception {
        ap.close();
        for (Socket link : links) {
            link.close();
        }
        if (mqtt != null) {
            mqtt.disconnect();
            mqtt.close();
        }
    }

    // ---- the access point ----

    private void accept() {
        while (!ap.isClosed()) {
            try {
                Socket link = ap.accept();
                links.add(link);
                Thread serve = new Thread(() -> serve(link), "HdDevice-link");
                serve.setDaemon(true);
                serve.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the app's frames (FE, type, subtype, request id(2), length(2), content, checksum) and answers each. */
    private void serve(Socket link) {
        try {
            DataInputStream in = new DataInputStream(link.getInputStream());
            OutputStream out = link.getOutputStream();
            while (true) {
                if (in.readUnsignedByte() != 0xFE) {
                    continue;
                }
                int type = in.readUnsignedByte();
                int sub = in.readUnsignedByte();
                int requestId = in.readUnsignedShort();
                byte[] content = new byte[in.readUnsignedShort()];
                in.readFully(content);
                int checksum = in.readUnsignedByte();
                if (checksum != sum(content, 0, content.length)) {
                    continue;
                }
                byte[] reply = handle(type, sub, content);
                int rc = reply == null ? 1 : 0;
                synchronized (out) {
                    out.write(frame(type, sub, requestId, rc, reply == null ? new byte[0] : reply));
                    out.flush();
                }
            }
        } catch (IOException e) {
            links.remove(link);
        }
    }

    /** the content of the answer to one command, or null for a failed one */
    private byte[] handle(int type, int sub, byte[] content) {
        String text = new String(content, StandardCharsets.UTF_8);
        if (text.indexOf('\0') >= 0) {
            text = text.substring(0, text.indexOf('\0')); // a C string: up to its first NUL
        }
        switch (type << 8 | sub) {
            case 0x1001: // heartbeat
            case 0x0101: // bind mode
            case 0x0102: // network mode
            case 0x0403: // restart Wi-Fi
            case 0x0302: // disconnect
            case 0x0303: // the user's permission
            case 0x0305: // go online
            case 0x030B: // timeout of the binding
                return new byte[0];
            case 0x0501: // the last error: none
                return new byte[] {0};
            case 0x0304: // firmware version
            case 0x0307: // the app's version (answered with the firmware's)
                return "10".getBytes(StandardCharsets.UTF_8);
            case 0x0306: { // bind status: the id, then 1 when bound
                byte[] reply = Arrays.copyOf(id, 13);
                reply[12] = (byte) (binding != null ? 1 : 0);
                return reply;
            }
            case 0x0401: { // the networks it sees: rssi, 32 bytes of ssid, 3 spare bytes each
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                for (int i = 0; i < networks.length; i += 2) {
                    byte[] item = new byte[36];
                    item[0] = (byte) (-40 - 10 * i);
                    byte[] name = networks[i].getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, item, 1, Math.min(32, name.length));
                    list.write(item, 0, 36);
                }
                return list.toByteArray();
            }
            case 0x0201:
                ssid = text;
                return new byte[0];
            case 0x0202:
                password = text;
                return new byte[0];
            case 0x0301:
                uid = Long.parseLong(text);
                return new byte[0];
            case 0x0308:
                bid = Long.parseLong(text);
                return new byte[0];
            case 0x030A:
                tag = text;
                return new byte[0];
            case 0x0203: // join the network given
                return goOnline() ? new byte[] {BOUND} : null;
            default:
                return null;
        }
    }

    /** Joins the home network (when it sees it and the password is right), then reports itself and signs in to the broker. */
    private boolean goOnline() {
        boolean joined = false;
        for (int i = 0; i < networks.length; i += 2) {
            joined |= networks[i].equals(ssid) && networks[i + 1].equals(password);
        }
        if (!joined || uid <= 0) {
            return false;
        }
        binding = server.hd.deviceOnline(deviceId, DEVICE_TYPE, uid, bid, tag);
        try {
            MqttClient client = new MqttClient(server.im.broker.uri(), "hd_" + binding.getHdUid(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setUserName(String.valueOf(binding.getHdUid()));
            options.setPassword(server.im.token(binding.getHdUid()).toCharArray());
            client.connect(options);
            client.subscribe("ais/" + binding.getHdUid() + "/+", 1, (topic, message) -> command(message.getPayload()));
            mqtt = client;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- the commands over MQTT ----

    private void command(byte[] payload) throws Exception {
        AISBaseMsg msg = GsonUtil.createGson().fromJson(new String(payload, StandardCharsets.UTF_8), AISBaseMsg.class);
        if (binding == null) {
            return; // unbound: it takes no commands
        }
        commands.add(msg);
        int cmdType = msg.getCmdType() == null ? 0 : msg.getCmdType();
        int msgType = msg.getMsgType() == null ? 0 : msg.getMsgType();
        long to = msg.getSendUid() == null ? uid : msg.getSendUid();
        boolean changed = false;
        Object answer = status;
        if (cmdType == 1 && msgType == 9) { // the alarms set (added, edited, switched, deleted): a new one (id 0) gets the next id
            List<AISAlarmData> set = GsonUtil.createGson().fromJson(msg.getContent(), AISAlarmPushData.class).getList();
            int next = set.stream().mapToInt(alarm -> alarm.getId() == null ? 0 : alarm.getId()).max().orElse(0);
            for (AISAlarmData alarm : set) {
                if (alarm.getId() == null || alarm.getId() == 0) {
                    alarm.setId(++next);
                }
            }
            alarms = set;
        }
        if (cmdType == 1 && (msgType == 9 || msgType == 10)) { // answered with its alarms; a change with status 0 (done)
            AISAlarmRespData list = new AISAlarmRespData();
            list.setStatus(msgType == 9 ? 0 : null);
            list.setList(alarms);
            answer = list;
        }
        if (cmdType == 1 && msgType == 6) { // the custom habits
            habits = GsonUtil.createGson().fromJson(msg.getContent(), AisHabitPushData.class).getList();
        }
        if (cmdType == 1 && msgType == 17) { // a custom ring: ctrl 1 adds or renames it, any other removes it
            AISRingPushData ring = GsonUtil.createGson().fromJson(msg.getContent(), AISRingPushData.class);
            if (ring.getCtrl() != null && ring.getCtrl() == 1) {
                rings.put(ring.getRid(), ring.getText());
            } else {
                rings.remove(ring.getRid());
            }
        }
        if (cmdType == 1 && msgType == 11) { // the baby
            bid = GsonUtil.createGson().fromJson(msg.getContent(), AisBidPushData.class).getBid();
        }
        if (cmdType == 1 && msgType == 14) { // unbound: it answers, stops and forgets its binding
            reply(to, msg.getRequestId() == null ? 0 : msg.getRequestId(), cmdType, msg.getMsgType(), status);
            status.setPlaystatus(0);
            status.setPlayMode(8);
            uid = 0;
            bid = 0;
            binding = null;
            return;
        }
        if (cmdType == 1 && msgType == 8) { // play mode: 8 stops, any other mode plays
            AISPlayModePushData mode = GsonUtil.createGson().fromJson(msg.getContent(), AISPlayModePushData.class);
            if (mode != null && mode.getPlayMode() != null) {
                status.setPlayMode(mode.getPlayMode());
                status.setPlaystatus(mode.getPlayMode() == 8 ? 0 : 1);
                if (mode.getPlayMode() == 4) {
                    playSleep(mode.getAlbumId(), mode.getaId());
                }
                changed = true;
            }
        }
        reply(to, msg.getRequestId() == null ? 0 : msg.getRequestId(), cmdType, msg.getMsgType(), answer);
        if (changed) {
            reply(uid, 0, 4, null, status);
        }
    }

    /**
     * The sleep mode plays from the server's sleep albums: the album and track asked for, else the
     * album the device was set to (or the first) from its first track; the status names what it plays.
     */
    private void playSleep(Long albumId, Integer aid) {
        List<HDSleepAlbum> albums = server.hd.sleepAlbums(binding.getHdUid());
        HDSleepAlbum album = albums.isEmpty() ? null : albums.get(0);
        for (HDSleepAlbum each : albums) {
            if (albumId != null && albumId > 0 ? each.getId().equals(albumId) : Boolean.TRUE.equals(each.getSelected())) {
                album = each;
            }
        }
        if (album == null || album.getAudios() == null || album.getAudios().isEmpty()) {
            return;
        }
        HDAudioFull track = album.getAudios().get(0);
        for (HDAudioFull each : album.getAudios()) {
            if (aid != null && aid.equals(each.getAid())) {
                track = each;
            }
        }
        status.setAlbumId(album.getId());
        status.setAlbumTitle(album.getTitle());
        status.setaId(track.getAid());
        status.setTitle(track.getTitle());
    }

    /** While it plays, the device reports its status (its progress) to the binding user every second. */
    private void report() {
        while (!ap.isClosed()) {
            try {
                Thread.sleep(1000);
                if (mqtt != null && binding != null && status.getPlaystatus() == 1) {
                    status.setProgress((status.getProgress() == null ? 0 : status.getProgress()) + 1000);
                    reply(uid, 0, 4, null, status);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Answers (or, with request id 0, pushes) the content: the device's status, or what the command asked. */
    private void reply(long to, int requestId, int cmdType, Integer msgType, Object content) throws Exception {
        AISBaseMsg out = new AISBaseMsg();
        out.setSendUid(binding.getHdUid());
        out.setRequestId(requestId);
        out.setCmdType(cmdType);
        out.setMsgType(msgType);
        out.setContent(GsonUtil.createGson().toJson(content));
        mqtt.publish("ais/" + to + "/" + cmdType, GsonUtil.createGson().toJson(out).getBytes(StandardCharsets.UTF_8), 1, false);
    }

    // ---- frames ----

    private static int sum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i] & 0xff;
        }
        return sum % 256;
    }

    /** FE BB 00, the payload's length(2), the payload (type, subtype, request id(2), rc, length(2), content), checksum */
    private static byte[] frame(int type, int sub, int requestId, int rc, byte[] content) {
        int length = 7 + content.length;
        byte[] frame = new byte[5 + length + 1];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xBB;
        frame[2] = 0;
        frame[3] = (byte) (length >> 8);
        frame[4] = (byte) length;
        frame[5] = (byte) type;
        frame[6] = (byte) sub;
        frame[7] = (byte) (requestId >> 8);
        frame[8] = (byte) requestId;
        frame[9] = (byte) rc;
        frame[10] = (byte) (content.length >> 8);
        frame[11] = (byte) content.length;
        System.arraycopy(content, 0, frame, 12, content.length);
        frame[frame.length - 1] = (byte) sum(frame, 5, 5 + length);
        return frame;
    }
}
