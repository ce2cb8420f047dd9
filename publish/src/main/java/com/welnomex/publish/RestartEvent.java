package com.welnomex.publish;

/**
 * Empty class with no fields; only its type carries meaning.
 */
public class RestartEvent
{
}
