/*
 * Response type that binds MallBaseRes to MallHomepageTabV8 as its payload, adding no members.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.MallBaseRes;

public class MallHomepageTabResV8 extends MallBaseRes<MallHomepageTabV8> {

}
