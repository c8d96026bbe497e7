package com.alipay.a.a;

/**
 * Json序列化处理器：f.b 依次询问每个处理器
 */
public interface j {
    /**
     * @param clazz 值的类型
     * @return 是否处理该类型
     */
    boolean a(Class clazz);

    /**
     * @param value Java值
     * @return Json值 (Map, List, String, Number, Boolean)，不能处理时为null
     */
    Object a(Object value);
}
