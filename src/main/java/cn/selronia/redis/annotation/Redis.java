package cn.selronia.redis.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <h3>redis-plus</h3>
 * <p>
 * 注入 RMap, RList, RSet 或 RKeys 字段
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Redis {
    /**
     * redis key, 为空时使用字段名
     */
    String value() default "";
}
