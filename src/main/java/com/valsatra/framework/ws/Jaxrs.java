/*
 * Marks classes with an optional string value; runtime retention lets the value be read through
 * reflection.
 */
package com.valsatra.framework.ws;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Jaxrs {

    String value() default "";

}
