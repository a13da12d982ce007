package com.velsanor.mqtt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 此注解用于保护指定类不被proguard混淆
 */

//Retention  用来修饰 NotProguard 注解的生命周期，NotProguard 注解的声明周期为 CLASS
@Retention(RetentionPolicy.CLASS)
//@Target  用来修饰 NotProguard 注解的使用范围.NotProguard 可用于类、构造方法、方法、成员变量、局部变量
@Target(
        {ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.LOCAL_VARIABLE}
)
public @interface NotProguard {
}
