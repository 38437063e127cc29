/*
 * Enum with three constants in the eventbus package: background, synchronous and main.
 */
package com.calmevel.morecore.eventbus;

public enum HandleType {
    background,
    synchronous,
    main,
}
