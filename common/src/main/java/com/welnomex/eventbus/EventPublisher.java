/*
 * Declares no methods, so implementing it adds a type but no behaviour.
 */
package com.welnomex.eventbus;

public interface EventPublisher {
}
