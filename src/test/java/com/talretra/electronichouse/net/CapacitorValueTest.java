package com.talretra.electronichouse.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapacitorValueTest {
    @Test
    public void parsesThreeDigitCodesInPicofarads() {
        CapacitorValue value = new CapacitorValue();
        assertEquals(100000.0, value.parseCode("104"), 0.001);
        assertEquals(1000.0, value.parseCode("102J"), 0.001);
        assertEquals(-1.0, value.parseCode("xyz"), 0.001);
    }
}
