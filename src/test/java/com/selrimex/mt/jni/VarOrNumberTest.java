package com.selrimex.mt.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VarOrNumberTest {

    @Test
    void variableNamesMapToIndicesAndBack() {
        VarOrNumber first = new VarOrNumber("aa", "x");
        VarOrNumber digit = new VarOrNumber("g7", "x");
        assertTrue(first.isVar());
        assertEquals(0, first.getNumberOrIndex());
        assertEquals(6 * 36 + 26 + 7, digit.getNumberOrIndex());
        assertEquals("g7", digit.toString());
        assertEquals("zz", new VarOrNumber(VarOrNumber.Type.vonVariable, 25 * 36 + 25).toString());
    }

    @Test
    void numbersParseWithSign() {
        VarOrNumber n = new VarOrNumber(" -250 ", "x");
        assertTrue(n.isNumber());
        assertEquals(-250, n.getNumber());
        assertEquals("-250", n.toString());
    }

    @Test
    void badTextNamesTheLabel() {
        for (String bad : new String[] {"", "a", "7a", "abc", "a-", "1.5"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> new VarOrNumber(bad, "repeat count"));
            assertTrue(e.getMessage().startsWith("repeat count"), bad);
        }
    }

    @Test
    void engineTextFallsBackWhenEmptyOrUnreadable() {
        assertEquals(100, new VarOrNumber("", VarOrNumber.Type.vonNumber, 100).getNumber());
        assertEquals(100, new VarOrNumber("??", VarOrNumber.Type.vonNumber, 100).getNumber());
        assertTrue(new VarOrNumber("ab", VarOrNumber.Type.vonNumber, 1).isVar());
    }
}
