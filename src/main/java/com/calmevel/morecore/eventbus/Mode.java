package com.calmevel.morecore.eventbus;

/**
 * Declaration order fixes ordinal(), so reordering the constants changes it.
 */
public enum Mode {
    singleTask, //单例模式
    standard, //非单例模式
}
