/*
 * Source retention keeps this marker out of class files, so only annotation processing at compile
 * time ever sees it.
 */
package com.dw.todo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记待检查的代码：ToCheckProcessor编译时报错(onlyWarning为true时只警告)并输出msg
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR})
@Retention(RetentionPolicy.SOURCE)
public @interface ToCheck {
    String msg() default "";

    boolean onlyWarning() default false;
}
