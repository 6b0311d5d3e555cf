/*
 * Stand-in for Aliyun EMAS crash reporting (com.alibaba.ha.adapter) Plugin: not the real SDK, only
 * what this project calls.
 */
package com.alibaba.ha.adapter;

/** The monitoring parts that can be switched on before AliHaAdapter.start. */
public enum Plugin {
    crashreporter
}
