/*
 * Instantiates the target class through Spring BeanUtils, then copies over the properties whose
 * names and types match the source's.
 */
package com.jf.serialscreen.core.util;

import org.springframework.beans.BeanUtils;

/**
 * 对象属性复制
 */
public class BeanMapper {

    /**
     * 把同名属性复制到目标类型的新实例中
     */
    public static <T> T map(Object source, Class<T> targetClass) {
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target);
        return target;
    }
}
