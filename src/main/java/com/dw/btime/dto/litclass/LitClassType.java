/*
 * Adds no members of its own and reuses the LitClassOptionData fields under its own type.
 */
package com.dw.btime.dto.litclass;

public class LitClassType extends LitClassOptionData {
}
