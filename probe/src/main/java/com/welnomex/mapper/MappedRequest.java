/*
 * Empty public class with no fields or methods beyond the implicit default constructor.
 */
package com.welnomex.mapper;

public class MappedRequest {
}
