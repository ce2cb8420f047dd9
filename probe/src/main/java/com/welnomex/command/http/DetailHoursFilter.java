package com.welnomex.command.http;

class DetailHoursFilter extends DetailLongFilter {

  public static final String COPYRIGHT = DetailLongFilter.COPYRIGHT;
  
  DetailHoursFilter(String filterName) {
    super(filterName);
  }
  
  // true when the timestamp lies more than the given number of hours in the past
  public boolean compare(Long data, Long filter) {
    long oldStamp = data.longValue();
    long nowStamp = System.currentTimeMillis();
    long hoursDiff = filter.longValue();
    // Hours become milliseconds; for example, 2 gives 7,200,000. An age exactly at the limit does
    // not pass.
    return nowStamp - oldStamp > hoursDiff * 60 * 60 * 1000;
  }
}
