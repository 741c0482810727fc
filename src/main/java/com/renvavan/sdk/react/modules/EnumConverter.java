/*
 * Maps each constant of one enum to an integer and back, so enums can cross the React bridge as
 * numbers. Both maps are filled once in the constructor and only read afterwards; the integers
 * therefore follow declaration order and shift if constants are reordered.
 */
package com.renvavan.sdk.react.modules;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class EnumConverter<EnumType extends Enum<EnumType>> {

    private Map<EnumType, Integer> mEnumToIntegerMap;
    private Map<Integer, EnumType> mIntegerToEnumMap;

    public EnumConverter(Class<EnumType> enumType) {
        super();

        mEnumToIntegerMap = new EnumMap<EnumType, Integer>(enumType);
        mIntegerToEnumMap = new HashMap<Integer, EnumType>();
        // Each constant is mapped to its declaration index
        int i = 0;
        for (EnumType enumEntry : enumType.getEnumConstants()) {
            mEnumToIntegerMap.put(enumEntry, i);
            mIntegerToEnumMap.put(i, enumEntry);
            ++i;
        }
    }

    /**
     * Returns null for an integer with no constant; with three constants, both 3 and -1 give null.
     */
    public EnumType getEnumByInteger(int entry) {
        return mIntegerToEnumMap.get(entry);
    }

    public int getIntegerByEnum(EnumType entry) {
        return mEnumToIntegerMap.get(entry);
    }
}
