/*
 * Declares a serializable class with no fields or methods, so its instances carry no data.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallHomepageCouponGiftTip implements Serializable {
}
