/*
 * Declares a serializable class with no fields or methods, so its instances carry no data.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class AfterSaleType implements Serializable {
}
