/*
 * Seven priority levels in declaration order: three UI tiers, a default tier, then three
 * background tiers.
 */
package com.norrotro.task.pool;

/**
 * 优先级
 */
public enum Priority {
    UI_TOP,
    UI_NORMAL,
    UI_LOW,
    DEFAULT,
    BG_TOP,
    BG_NORMAL,
    BG_LOW;
}
