/*
 * Response type that binds MallBaseRes to MallHomepageDataV8 as its payload, adding no members.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.MallBaseRes;

public class MallHomepageDataResV8 extends MallBaseRes<MallHomepageDataV8> {

}
