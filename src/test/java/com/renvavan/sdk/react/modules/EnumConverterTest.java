/*
 * Tests EnumConverter's two lookups on ContentGroup, from constant to integer and from integer to
 * constant, and checks that integers with no constant, here 4 and -1, give null rather than
 * throwing.
 */
package com.renvavan.sdk.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvavan.sdk.api.ContentGroup;

import org.junit.Test;

public class EnumConverterTest {

    @Test
    public void mapsDeclarationOrderBothWaysAndNothingElse() {
        EnumConverter<ContentGroup> converter = new EnumConverter<>(ContentGroup.class);
        assertEquals(1, converter.getIntegerByEnum(ContentGroup.OSM));
        assertEquals(ContentGroup.CUSTOMMARKER, converter.getEnumByInteger(3));
        assertNull(converter.getEnumByInteger(4));
        assertNull(converter.getEnumByInteger(-1));
    }
}
