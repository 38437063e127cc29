/*
 * Empty marker interface in the eventbus package; it declares no methods.
 */
package com.calmevel.morecore.eventbus;

public interface IEvent {
}
