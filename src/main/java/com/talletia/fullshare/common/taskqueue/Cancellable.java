/*
 * Marker type that TaskQueue.enqueue returns; it declares no methods.
 */
package com.talletia.fullshare.common.taskqueue;

public interface Cancellable
{
}
