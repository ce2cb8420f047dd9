/*
 * Keeps a Long detail only when it is strictly greater than the criterion: 500 passes 400, but 400
 * does not.
 */
package com.welnomex.command.http;

class DetailGreaterFilter extends DetailLongFilter {
  
  public static final String COPYRIGHT = DetailLongFilter.COPYRIGHT;
	
  DetailGreaterFilter(String filterName) {
    super(filterName);
  }

  public boolean compare(Long data, Long filter) {
    return data.compareTo(filter) > 0;
  }
}
