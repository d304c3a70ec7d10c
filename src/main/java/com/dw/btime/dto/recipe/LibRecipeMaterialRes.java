/*
 * A CommonRes response that carries one LibRecipeMaterial, which is null until set.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeMaterialRes extends CommonRes {

    private LibRecipeMaterial material;

    public LibRecipeMaterial getMaterial() {
        return material;
    }

    public void setMaterial(LibRecipeMaterial material) {
        this.material = material;
    }
}
