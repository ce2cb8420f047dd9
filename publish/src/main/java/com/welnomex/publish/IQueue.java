/*
 * Named FIFO contract with a blocking dequeue and an adjustable size cap; BaseQueue implements it.
 */
package com.welnomex.publish;

public interface IQueue
{
	void enqueue(Object o);
	Object dequeue() throws InterruptedException;
	int getSize();
	String getName();
	void setMaxAllowableSize(int max);
}
