/*
 * Contract for item animations: given a view, return the animators to run on it.
 */
package com.dw.btime.view.recyclerview.anim;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
