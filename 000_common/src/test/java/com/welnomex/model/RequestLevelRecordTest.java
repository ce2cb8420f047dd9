package com.welnomex.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class RequestLevelRecordTest
{
    @Test
    public void wallClockSecondsAndMicrosecondsGiveMicrosecondsAndMillis()
    {
        RequestLevelRecord rlr = new RequestLevelRecord();
        rlr.setWallClock(1700000000, 123456);
        assertEquals(1700000000123456L, rlr.getWallClockInMicroSecond());
        assertEquals(1700000000123L, rlr.getTimeMillis());
        rlr.setTimeDiff(2000 * 1000);
        rlr.setWallClock(rlr.getWallClockInMicroSecond() + rlr.getTimeDiff());
        assertEquals(1700000002123L, rlr.getTimeMillis());
    }
}
