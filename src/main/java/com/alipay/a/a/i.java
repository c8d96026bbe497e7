package com.alipay.a.a;

import java.lang.reflect.Type;

/**
 * Json反序列化处理器：e.a 依次询问每个处理器
 */
public interface i {
    /**
     * @param clazz 目标类型
     * @return 是否处理该类型
     */
    boolean a(Class clazz);

    /**
     * @param value Json值 (JSONObject, JSONArray, String, Number, Boolean)
     * @param type 目标类型
     * @return 反序列化结果，不能处理时为null
     */
    Object a(Object value, Type type);
}
