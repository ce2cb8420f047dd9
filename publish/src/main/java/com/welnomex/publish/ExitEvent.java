/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.welnomex.publish;

public class ExitEvent
{
}
