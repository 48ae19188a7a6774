package com.valsatra.framework.transaction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// 注解在类上
@Target({ ElementType.TYPE })
// 注解类有效期
@Retention(RetentionPolicy.RUNTIME)
// 可被子类继承，并生成文档
@Inherited
@Documented
public @interface TransactionalContext {
}
