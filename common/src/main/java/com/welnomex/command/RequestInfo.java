/*
 * Empty class with no fields or methods.
 */
package com.welnomex.command;

public class RequestInfo {
}
