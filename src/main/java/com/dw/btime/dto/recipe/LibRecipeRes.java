/*
 * A CommonRes response holding one LibRecipe in data, with a fixed serialVersionUID of 1.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private LibRecipe data;

    public LibRecipe getData() {
        return data;
    }

    public void setData(LibRecipe data) {
        this.data = data;
    }
}
