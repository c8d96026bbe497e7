package com.synono.sdk.core.proxy.plugin.base;

import com.synono.sdk.openapi.base.open.proxy.APIBaseProxy;

/* 简介：JY API层 基类Plugin */

public abstract class APIBasePlugin implements APIBaseProxy {
}
