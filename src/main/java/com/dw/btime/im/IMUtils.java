/*
 * Static helpers for the instant-messaging screens and background handling. They build room titles
 * and conversation keys, and decide whether and how to raise a local notification for an incoming
 * message while the app is not resumed. They also act on taps of phone, web and email links, swap
 * link spans in a TextView for the app's own span classes, and highlight search keywords. Others
 * decide whether to drop a message by its type and postProc, and map customer-service type codes.
 * The methods keep no shared state; the only fields are constants, so calls can be made in any
 * order.
 */
package com.dw.btime.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.Help;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.BTURLSpan;
import com.dw.btime.base_library.view.text.BTClickableSpan;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.PushMessageItem;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.core.utils.ClipboardUtils;

import java.util.HashMap;

public class IMUtils {

  public static final int MAX_NAME_COUNT = 20;
  /**
   * Appends the user count in parentheses to the room name, e.g. roomName "Family" with userCount
   * 3 gives "Family(3)"; a null or empty name falls back to the default room-name resource, giving
   * that string followed by "(3)".
   */
  public static String generateRoomTitle(Context context, String roomName, int userCount) {
    String defaultRoomName = context.getResources().getString(R.string.str_im_room_name_default);
    String countStr = "(" + userCount + ")";
    if (TextUtils.isEmpty(roomName)) {
      return defaultRoomName + countStr;
    } else {
      return roomName + countStr;
    }
  }

  /**
   * The key is the decimal sum of sender and receiver uids, so both directions of one chat share a
   * key: from 100 to 205 and from 205 to 100 both give "305". Returns null for a null message.
   */
  public static String createMsgKey(IMUserMessageV1 msg) {
    if (msg != null) {
      long total = msg.getFromUid() + msg.getToUid();
      return String.valueOf(total);
    }
    return null;
  }

  /**
   * Same sum rule on raw uids, so a key built here matches one built from a message of the same
   * pair.
   */
  public static String createMsgKey(long fromUid, long toUid) {
    long total = fromUid + toUid;
    return String.valueOf(total);
  }

  /**
   * Service-message overload of the same sum rule; the operand order does not change the result.
   */
  public static String createMsgKey(IMServiceMessageV1 msg) {
    if (msg != null) {
      long total = msg.getToUid() + msg.getFromUid();
      return String.valueOf(total);
    }
    return null;
  }

  /**
   * Does nothing while the app is resumed; otherwise it picks a display name from the conversation
   * type, wraps it in a format chosen by the message type, and hands the text to the engine's
   * notify manager. isOper lets the call bypass the do-not-disturb setting.
   */
  public static void showIMLocalNotification(Context context, IMBaseMsgV1 message, boolean isOper) {
    if (message == null) return;
    if (!AppUtils.isAppResume(context)) {
      ImMgr imMgr = BTEngine.singleton().getImMgr();
      // A disturb value of 1 suppresses the notification unless isOper is true.
      if (imMgr.getMsgDisturb(message) == 1 && !isOper) return;
      int type = message.getType();
      //这些类型的消息不弹本地通知
      boolean supportType = !(type == 4 || type == 5 || type == 15 || type == 25
              || (type >= 8 && type <= 13) || (type >= 17 && type <= 19));
      // The excluded types are 4, 5, 15, 25, 8 through 13 and 17 through 19; for example type 9
      // returns here with nothing shown.
      if (!supportType) return;
      String tempStr = null;
      //会话类型: 0 单聊, 1 群聊, 2 客服
      if (message.getConvertType() == 0) {
        // The cast relies on convert type 0 always arriving as an IMUserMessageV1; any other class
        // throws ClassCastException. The nickname is preferred, with the screen name as the
        // fallback.
        IMUserMessageV1 userMessageV1 = (IMUserMessageV1) message;
        if (userMessageV1 != null) {
          IMUser user = imMgr.getIMUserById(userMessageV1.getFromUid());
          if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
              tempStr = user.getNickname();
            } else {
              tempStr = user.getScreenName();
            }
          }
        }
      } else if (message.getConvertType() == 1) {
        IMRoomMessageV1 roomMessageV1 = (IMRoomMessageV1) message;
        // Room senders are looked up by room id plus sender uid, with the same nickname-first
        // preference as single chats.
        IMRoomUser user = imMgr.getRoomUser(roomMessageV1.getRoomId(), roomMessageV1.getFromUid());
        if (user != null) {
          if (TextUtils.isEmpty(user.getNickname())) {
            tempStr = user.getScreenName();
          } else {
            tempStr = user.getNickname();
          }
        }
      } else if (message.getConvertType() == 2) {
        // Service conversations skip any user lookup and always show the fixed service string.
        IMServiceMessageV1 serviceMessageV1 = (IMServiceMessageV1) message;
        if (serviceMessageV1 != null) {
          tempStr = context.getResources().getString(R.string.str_im_service);
        }
      }
      if (TextUtils.isEmpty(tempStr)) {
        //默认的新消息提示
        tempStr = context.getResources().getString(R.string.str_noti_new_msg_def);
      } else {
        // Type 1 embeds both the name and the message content. Types 2, 6 and 3 each pick a user
        // or room format carrying the name. Type 7 and every other remaining type share format 4,
        // whose room variant takes no name argument.
        if (message.getType() == 1) {
          tempStr = context.getResources().getString(R.string.str_noti_user_format5, tempStr, message.getContent());
        } else if (message.getType() == 2) {
          if (message.getConvertType() == 0) {
            tempStr = context.getResources().getString(R.string.str_noti_user_format1, tempStr);
          } else {
            tempStr = context.getResources().getString(R.string.str_noti_room_format1, tempStr);
          }
        } else if (message.getType() == 6) {
          if (message.getConvertType() == 0) {
            tempStr = context.getResources().getString(R.string.str_noti_user_format2, tempStr);
          } else {
            tempStr = context.getResources().getString(R.string.str_noti_room_format2, tempStr);
          }
        } else if (message.getType() == 3) {
          if (message.getConvertType() == 0) {
            tempStr = context.getResources().getString(R.string.str_noti_user_format3, tempStr);
          } else {
            tempStr = context.getResources().getString(R.string.str_noti_room_format3, tempStr);
          }

        } else if (message.getType() == 7) {
          if (message.getConvertType() == 0) {
            tempStr = context.getResources().getString(R.string.str_noti_user_format4, tempStr);
          } else {
            tempStr = context.getResources().getString(R.string.str_noti_room_format4);
          }
        }else {
          if (message.getConvertType() == 0) {
            tempStr = context.getResources().getString(R.string.str_noti_user_format4, tempStr);
          } else {
            tempStr = context.getResources().getString(R.string.str_noti_room_format4);
          }
        }
      }
      // Each branch above leaves a resource string here, so this check only skips a resource that
      // resolves to empty text.
      if (!TextUtils.isEmpty(tempStr)) {
        // The notification id, action and group fields are fixed values, so every IM notification
        // from here is built with identical ids; sound, vibration and light are all switched on.
        PushMessageItem item = new PushMessageItem();
        item.nid = 10007;
        item.title = context.getResources().getString(R.string.app_name);
        item.des = tempStr;
        item.soundOn = true;
        item.vibrateOn = true;
        item.lightOn = true;
        item.action = 4;
        item.gType = 0;
        item.gid = 0L;
        //消息通知
        item.showNewsNotification = true;
        BTEngine.singleton().getNotifyMgr().showNotification(context, item);
      }
    }
  }

  /**
   * An empty url does nothing; otherwise the link type selects a dial/copy menu, the in-app web
   * page, or an email chooser. Link types outside these three are ignored.
   */
  public static void operLink(final Context context, final String url, BTMovementMethod.LinkType type){
    if(!TextUtils.isEmpty(url)){
      if(type == BTMovementMethod.LinkType.PHONE){
        //点击电话号码 拨打/复制
        String phoneNumber = url;
        String callPhone = context.getResources().getString(R.string.str_call_phone);
        String copyPhone = context.getResources().getString(R.string.str_copy_phone);
        String[] tempValues = new String[]{callPhone, copyPhone};

        // The item tags 263 and 264 are matched again in the click callback, so they must stay in
        // step with the checks below.
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(context.getString(R.string.str_operation))
                .withTypes(263, 264)
                .withValues(tempValues)
                .build();

        DWDialog.showListDialogV2(context, listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
          @Override
          public void onListItemClickWithType(int type) {
            // This type parameter shadows the outer link type and holds the list item tag.
            if(type == 263){
              //拨打电话
              Uri url = Uri.parse("tel:" + phoneNumber);
              Intent intent = new Intent(Intent.ACTION_DIAL, url);
              context.startActivity(intent);
            }else if(type == 264){
              //复制电话号码
              if (ClipboardUtils.setText(context, phoneNumber)) {
                CommonUI.showTipInfo(context, R.string.str_article_copy);
              }
            }
          }
        });
      }else if(type == BTMovementMethod.LinkType.WEB_URL){
        //点击url地址，跳转到App内部的webView页面
        //WebView 打开URL
        Intent intent = new Intent(context, Help.class);
        intent.putExtra("webview_url", url);
        context.startActivity(intent);

      }else if(type == BTMovementMethod.LinkType.EMAIL_ADDRESS){
        //点击邮箱，跳转到手机上安装的邮箱app
        String strSendEmail = context.getResources().getString(R.string.str_send_email);
        final String emailAddress = url;
        final String[] strValuesSendEmail = {strSendEmail};
        // The single item is tagged 0, so the tag doubles as an index into strValuesSendEmail; the
        // range check and the string comparison below confirm it is the send-email entry.
        final int[] strTypesSendEmail = {0};
        ListDialogConfig listDialogConfig = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withValues(strValuesSendEmail)
                .withTypes(strTypesSendEmail)
                .build();

        DWDialog.showListDialogV2(context, listDialogConfig, new DWDialog.OnDlgListItemClickListenerV2() {
          @Override
          public void onListItemClickWithType(int type) {
            if(type >= 0 && type < strValuesSendEmail.length){
              String str = strValuesSendEmail[type];
              if(strSendEmail.equals(str)){
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + emailAddress));
                // startActivity throws when no installed app handles mailto, and the catch turns
                // that into an error tip.
                try{
                  context.startActivity(intent);
                }catch(Exception e){
                  CommonUI.showError(context, R.string.no_found_application);
                }
              }
            }
          }
        });
      }
    }
  }

  public static final float DEFAULT_SCALE = 1.2f;
  /**
   * Copies the text into a SpannableString, swaps each URLSpan for a BTURLSpan with the same URL,
   * range and the given colour, and sets the result back even when no span was found. A span that
   * throws is logged and left as it was, while the loop goes on with the rest.
   */
  public static void replaceWithBTURLSpan(TextView textView, int defaultColor){
    if(textView != null && textView.getText() != null){
      SpannableString ss = new SpannableString(textView.getText());
      URLSpan[] spans = ss.getSpans(0,ss.length(), URLSpan.class);
      if(spans != null && spans.length > 0) {
        for(URLSpan span : spans){
          if(span != null){
            try {
              int start = ss.getSpanStart(span);
              int end = ss.getSpanEnd(span);
              // The old span is removed before the new one is set on the same range, so the range
              // carries only the new span.
              ss.removeSpan(span);
              ss.setSpan(new BTURLSpan(span.getURL(), defaultColor), start, end, 0);
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        }
      }
      textView.setText(ss);
    }
  }

  //客服id保存
  public static void replaceWithBTURLSpan(TextView textView, long customId, int defaultColor){
    if(textView != null && textView.getText() != null){
      SpannableString ss = new SpannableString(textView.getText());
      URLSpan[] spans = ss.getSpans(0,ss.length(), URLSpan.class);
      if(spans != null && spans.length > 0) {
        for(URLSpan span : spans){
          if(span != null){
            try {
              int start = ss.getSpanStart(span);
              int end = ss.getSpanEnd(span);
              ss.removeSpan(span);
              BTURLSpan btuRLSpan  = new BTURLSpan(span.getURL(), defaultColor);
              btuRLSpan.setId(customId);
              ss.setSpan(btuRLSpan, start, end, 0);
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        }
      }
      textView.setText(ss);
    }
  }
  /**
   * Uses id 0 and the standard link colour; it reads textView's context before the null check in
   * the callee, so textView must not be null here.
   */
  public static void replaceWithBTURLSpan(TextView textView){
    replaceWithBTURLSpan(textView , 0L , textView.getContext().getResources().getColor(R.color.text_link));
  }



  /**
   * Standard link colour with the caller's id.
   */
  public static void replaceWithBTURLSpanAndId(TextView textView, long customId){
    replaceWithBTURLSpan(textView , customId , textView.getContext().getResources().getColor(R.color.text_link));
  }


  /**
   * Replaces every ClickableSpan, URLSpan included since it is a subclass, with a BTClickableSpan
   * in the link colour that carries customId; the URL of a replaced URLSpan is not passed to the
   * new span.
   */
  public static void replaceWithBTClickableSpanAndId(TextView textView, long customId){
    if(textView != null && textView.getText() != null){
      SpannableString ss = new SpannableString(textView.getText());
      ClickableSpan[] spans = ss.getSpans(0,ss.length(), ClickableSpan.class);
      if(spans != null && spans.length > 0) {
        for(ClickableSpan span : spans){
          if(span != null){
            try {
              int start = ss.getSpanStart(span);
              int end = ss.getSpanEnd(span);
              ss.removeSpan(span);
              BTClickableSpan btuRLSpan  = new BTClickableSpan(textView.getContext().getResources().getColor(R.color.text_link));
              btuRLSpan.setId(customId);
              ss.setSpan(btuRLSpan, start, end, 0);
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        }
      }
      textView.setText(ss);
    }
  }

  /**
   * Delegates to the URLSpan replacement with id 0 and the im_text_link_me colour; only URLSpans
   * are touched.
   */
  public static void replaceWithBTClickableSpanMe(TextView textView){
    replaceWithBTURLSpan(textView , 0L , textView.getContext().getResources().getColor(R.color.im_text_link_me));
  }


  /**
   * Delegates to the URLSpan replacement with id 0 and the standard link colour.
   */
  public static void replaceWithBTClickableSpan(TextView textView){
    replaceWithBTURLSpanAndId(textView , 0L);
  }



  /**
   * A message type is supported exactly when Message.MessageType.valueOf maps the code to a
   * non-null constant.
   */
  public static boolean isSupportMessageType(int messageType) {
    if (Message.MessageType.valueOf(messageType) != null) {
      return true;
    }
    return false;
  }


  /**
   * Only messages of an unsupported type can be dropped. Among those, a null postProc, a postProc
   * outside 0 to 2, or a postProc of 0 drops the message, so only postProc 1 or 2 keeps it. A null
   * message or null type is kept.
   */
  public static boolean needDropMessage(IMUserMessage msg) {
    if (msg != null && msg.getType() != null && !IMUtils.isSupportMessageType(msg.getType())) {
      if (msg.getPostProc() == null) {
        return true;
      } else if (!isSupportPostProc(msg.getPostProc())) {
        return true;
      } else if(msg.getPostProc().intValue() == 0) {
        return true;
      }
    }
    return false;
  }
  /**
   * Same drop rule for service messages, read through getMessageType.
   */
  public static boolean needDropMessage(IMServiceMessage msg) {
    if (msg != null && msg.getMessageType() != null && !IMUtils.isSupportMessageType(msg.getMessageType())) {
      if (msg.getPostProc() == null) {
        return true;
      } else if (!isSupportPostProc(msg.getPostProc())) {
        return true;
      } else if(msg.getPostProc().intValue() == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same drop rule for room messages.
   */
  public static boolean needDropMessage(IMRoomMessage msg) {
    if (msg != null && msg.getType() != null && !IMUtils.isSupportMessageType(msg.getType())) {
      if (msg.getPostProc() == null) {
        return true;
      } else if (!isSupportPostProc(msg.getPostProc())) {
        return true;
      } else if(msg.getPostProc().intValue() == 0) {
        return true;
      }
    }
    return false;
  }



  /**
   * The postProc values 0, 1 and 2 are recognised; any other value makes an unsupported message
   * droppable.
   */
  public static boolean isSupportPostProc(int postProc) {
    if (postProc == 1 || postProc == 2
        || postProc == 0) {
      return true;
    }
    return false;
  }


  /**
   * Only postProc 1 counts as a tip.
   */
  public static boolean isTipPostProc(int postProc) {
    if (postProc == 1) {
      return true;
    }
    return false;
  }

  /**
   * 高亮显示关键字
   */
  public static void setIMSearchTv(MonitorTextView title, MonitorTextView subTitle, String sequence, String ta, String tb, boolean isSearchContain) {
    //标题
    if (title != null) {
      // An empty title text clears the view. When ta is not empty, sequence must be non-null,
      // since it is read without a check.
      if (TextUtils.isEmpty(ta)) {
        title.setBTText("");
      } else {
        // In contains mode the query is split on spaces only if it contains one, and each word is
        // highlighted at its first case-insensitive match. For example, "ab cd" over "xxAByyCD"
        // colours indexes 2 to 4 and 6 to 8. A query without a space gets no highlight in this
        // mode, but the text is still set.
        if(isSearchContain){
          SpannableString spannableString = new SpannableString(ta);
          if(sequence.contains(" ")){
            String[] strs = sequence.split(" ");
            for(String str : strs){
              if(!TextUtils.isEmpty(str) && ta.toLowerCase().contains(str.toLowerCase())){
                int startSubStr = ta.toLowerCase().indexOf(str.toLowerCase());
                if(startSubStr >= 0){
                  int len = str.length();
                  spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
              }
            }
          }
          title.setBTText(spannableString);
        }else{
          // Otherwise every non-overlapping case-insensitive match is coloured. Each search starts
          // after the previous match, and the loop stops once it reaches the last index. For "a"
          // in "aXaXa" the first and last indexes are 0 and 4, so the loop adds 2 and then 4. For
          // "aa" in "aaa" the last index 1 overlaps the first match, so the search from 2 finds
          // nothing and breaks.
          int startSubStr = ta.toLowerCase().indexOf(sequence.toLowerCase());
          int endSubStr = ta.toLowerCase().lastIndexOf(sequence.toLowerCase());
          if(startSubStr >= 0){
            int len = sequence.length();
            SpannableString spannableString = new SpannableString(ta);
            spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexMark = startSubStr + len;

            while(startSubStr < endSubStr){
              startSubStr = ta.toLowerCase().indexOf(sequence.toLowerCase(), indexMark);
              if(startSubStr < 0){
                break;
              }
              indexMark = startSubStr + len;
              spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            title.setBTText(spannableString);
          }else{
            title.setBTText(ta);
          }
        }
      }
    }

    //子标题
    if (subTitle != null) {
      // The subtitle gets the same two highlight modes applied to tb, with the same non-null
      // requirement on sequence.
      if (TextUtils.isEmpty(tb)) {
        subTitle.setBTText("");
      } else {
        if(isSearchContain){
          SpannableString spannableString = new SpannableString(tb);
          if(sequence.contains(" ")){
            String[] strs = sequence.split(" ");
            for(String str : strs){
              if(!TextUtils.isEmpty(str) && tb.toLowerCase().contains(str.toLowerCase())){
                int startSubStr = tb.toLowerCase().indexOf(str.toLowerCase());
                if(startSubStr >= 0){
                  int len = str.length();
                  spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
              }
            }
          }
          subTitle.setBTText(spannableString);
        }else{
          int startSubStr = tb.toLowerCase().indexOf(sequence.toLowerCase());
          int endSubStr = tb.toLowerCase().lastIndexOf(sequence.toLowerCase());
          if(startSubStr >= 0){
            int len = sequence.length();
            SpannableString spannableString = new SpannableString(tb);
            spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int indexMark = startSubStr + len;

            while(startSubStr < endSubStr){
              startSubStr = tb.toLowerCase().indexOf(sequence.toLowerCase(), indexMark);
              if(startSubStr < 0){
                break;
              }
              indexMark = startSubStr + len;
              spannableString.setSpan(new ForegroundColorSpan(0xFFFFA811),startSubStr ,startSubStr + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            subTitle.setBTText(spannableString);
          }else{
            subTitle.setBTText(tb);
          }
        }
      }
    }
  }

  /**
   * Maps a numeric service id to its enum constant; any value not listed falls back to
   * ST_CS_AFTERSALE.
   */
  public static Message.ServiceType getCSServiceType(int serviceId) {
    switch (serviceId) {
      case Message.ServiceType.ST_CS_AFTERSALE_VALUE:
        return Message.ServiceType.ST_CS_AFTERSALE;
      case Message.ServiceType.ST_CS_PRESALE_VALUE:
        return Message.ServiceType.ST_CS_PRESALE;
      case Message.ServiceType.ST_CS_AISTORY_VALUE:
        return Message.ServiceType.ST_CS_AISTORY;
      case Message.ServiceType.ST_CS_GOODS_DETAIL_VALUE:
        return Message.ServiceType.ST_CS_GOODS_DETAIL;
      case Message.ServiceType.ST_CS_EDU_VALUE:
        return Message.ServiceType.ST_CS_EDU;
      case Message.ServiceType.ST_CS_ORDER_DETAIL_VALUE:
        return Message.ServiceType.ST_CS_ORDER_DETAIL;
      case Message.ServiceType.ST_CS_ORDER_LIST_VALUE:
        return Message.ServiceType.ST_CS_ORDER_LIST;
      case Message.ServiceType.ST_CS_FEEDBACK_VALUE:
        return Message.ServiceType.ST_CS_FEEDBACK;
      case Message.ServiceType.ST_CS_MESSAEG_LIST_VALUE:
        return Message.ServiceType.ST_CS_MESSAEG_LIST;
      case Message.ServiceType.ST_CS_H5_EDU_VALUE:
        return Message.ServiceType.ST_CS_H5_EDU;
      default:
        return Message.ServiceType.ST_CS_AFTERSALE;
    }
  }

  /**
   * 将log信息上报到服务器端 区分TCP_Msg
   */
  public static void sendTcpLogToServer(String methodName, String tcpLogKey, String desc){
    // Joins method name, log key and description into one string and sends it as the only "log"
    // entry of a dev event tagged "IMUtils" and "TCP_Msg".
    String logStr = "method : " + methodName +
        "#####" + "  logKey : " + tcpLogKey + "######  msg : " + desc;
    HashMap<String, String> map = new HashMap<>(1);
    map.put("log", logStr);
    AliAnalytics.logDev("IMUtils", "TCP_Msg", map);
  }


  /**
   * Only the six listed values pass through unchanged; AISTORY, EDU and H5_EDU also collapse to
   * the after-sale value here, unlike getCSServiceType, which keeps them as distinct constants.
   */
  public static int getCSServiceTypeValue(int serviceType) {
    //未知的类型按售后处理
    int value = Message.ServiceType.ST_CS_AFTERSALE_VALUE;
    switch (serviceType) {
      case Message.ServiceType.ST_CS_PRESALE_VALUE:
      case Message.ServiceType.ST_CS_GOODS_DETAIL_VALUE:
      case Message.ServiceType.ST_CS_ORDER_DETAIL_VALUE:
      case Message.ServiceType.ST_CS_ORDER_LIST_VALUE:
      case Message.ServiceType.ST_CS_FEEDBACK_VALUE:
      case Message.ServiceType.ST_CS_MESSAEG_LIST_VALUE:
        value = serviceType;
        break;
    }
    return value;
  }

  /**
   * True only for codes 1, 8 and 16; code 1 also satisfies isQin.
   */
  public static boolean isAfterSale(int serviceType){
    return serviceType == 1
            || serviceType == 8
            || serviceType == 16;
  }
  /**
   * True for 3, 23, 13 and 123; 13 and 123 also satisfy isQin, so one code can pass both checks.
   */
  public static boolean isCommunityFans(int serviceType){
    return serviceType == 3
            || serviceType == 23
            || serviceType == 13
            || serviceType == 123;
  }

  /**
   * Narrower than isCommunityFans: 23 passes that check but fails this one.
   */
  public static boolean onlyCommunityFans(int serviceType){
    return serviceType == 3;
  }

  /**
   * True for 1, 12, 13 and 123.
   */
  public static boolean isQin(int serviceType){
    return serviceType == 1 || serviceType == 12
            || serviceType == 13
            || serviceType == 123;
  }
  /**
   * True only for codes 2 and 4.
   */
  public static boolean isPreSale(int serviceType){
    return serviceType == 2 || serviceType == 4;
  }
}
