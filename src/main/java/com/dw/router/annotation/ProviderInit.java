package com.dw.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记provider的初始化方法。
 * （可选注解）
 */
@Target(ElementType.METHOD)// 注解用在方法
@Retention(RetentionPolicy.CLASS)// Class类型的注解信息保留在.class文件中，但虚拟机会忽略，不可被反射
public @interface ProviderInit {
    /**
     * 是否以单例模式创建
     */
    boolean instance() default false;

    /**
     * 是否用Context去调用该provider的init方法
     */
    boolean context() default false;
}
