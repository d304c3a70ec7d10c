package com.dw.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将Provider注册到路由表里
 */
@Target(ElementType.TYPE)// 注解用在类、接口（包括注解类型）或enum声明
@Retention(RetentionPolicy.CLASS)// Class类型的注解信息保留在.class文件中，但虚拟机会忽略，不可被反射
public @interface Provider {
}
