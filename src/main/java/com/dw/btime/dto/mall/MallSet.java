/*
 * Extends BaseObject without adding any fields or methods of its own.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallSet extends BaseObject {
}
