package com.dw.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记Provider中对外提供的服务方法，RouteDef.callMethod运行时通过反射查找该注解。
 */
@Target(ElementType.METHOD)// 注解用在方法
@Retention(RetentionPolicy.RUNTIME)// 运行时可被反射读取
public @interface Service {
    /**
     * 服务名
     */
    String key();
}
