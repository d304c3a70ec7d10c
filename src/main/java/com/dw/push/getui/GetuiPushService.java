package com.dw.push.getui;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务，交给PushManager.initialize
 */
public class GetuiPushService extends PushService {
}
