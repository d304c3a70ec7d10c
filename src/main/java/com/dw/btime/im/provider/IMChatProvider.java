/*
 * Router provider offering three keyed services: one opens the chat screen through a route URL,
 * and two pass text straight to the static send methods of ImMgr. init creates the single instance
 * lazily, and the private constructor leaves init as the only way to get one. go is empty, so the
 * @Service methods are the only work this provider does.
 */
package com.dw.btime.im.provider;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.engine.ImMgr;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

public class IMChatProvider implements IBaseProvider {
    private static IMChatProvider mInstance;

    public static IMChatProvider init() {
        if (mInstance == null) {
            mInstance = new IMChatProvider();
        }
        return mInstance;
    }

    private IMChatProvider() {

    }

    @Override
    public void go(RouteUrl routeUrl) {

    }

    @Service(key = "openServiceChat")
    public void openServiceChat(Context context, String type, String extInfo, String qContent) {
        // The service type defaults to 1 and stays 1 when type is empty or not a number. For
        // example, "3" gives 3 and "abc" gives 1.
        int imServiceType = 1;
        if (!TextUtils.isEmpty(type)) {
            try {
                imServiceType = Integer.valueOf(type);
            } catch (NumberFormatException e) {
                imServiceType = 1;
                e.printStackTrace();
            } catch (Exception e) {
                imServiceType = 1;
                e.printStackTrace();
            }
        }
        // Opens the chat route with a fixed type of 2 and is_from_qbb6url set to true. Any
        // exception is printed and swallowed, so the caller gets no sign of failure.
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://im/chat/view")
                    .withInt("type", 2)
                    .withBoolean("is_from_qbb6url", true)
                    .withString("extInfo", extInfo)
                    .withString("qContent", qContent)
                    .withInt("im_service_type", imServiceType)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Service(key = "sendAIMessage")
    public void sendAIMessage(String extInfo, String from, String exhibition) {
        ImMgr.sendAIMessage(extInfo, from, exhibition);
    }

    @Service(key = "sendHumanMessage")
    public void sendHumanMessage(String questionContent) {
        ImMgr.sendHumanMessage(questionContent);
    }

}
