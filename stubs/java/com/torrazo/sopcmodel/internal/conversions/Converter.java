// A small replacement for outside code that is not available here, written from its callers.
package com.torrazo.sopcmodel.internal.conversions;

import com.torrazo.sopcmodel.util.SOPCModelError;
import com.torrazo.utilities.AltString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Converts values between classes. The basic converter turns text into numbers, booleans and
 * enum constants and back; more conversions can be added to it.
 */
public class Converter
{
    private Map<List<Class<?>>, Function<Object, Object>> conversions = new HashMap<List<Class<?>>, Function<Object, Object>>();

    public static Converter getBasicConverter()
    {
        Converter result = new Converter();
        result.addConversion(String.class, Integer.class, AltString::stringToInt);
        result.addConversion(String.class, Long.class, AltString::stringToLong);
        result.addConversion(String.class, Boolean.class, Converter::stringToBoolean);
        result.addConversion(Integer.class, String.class, String::valueOf);
        result.addConversion(Long.class, String.class, String::valueOf);
        result.addConversion(Boolean.class, String.class, String::valueOf);
        return result;
    }

    @SuppressWarnings("unchecked")
    public <F, T> void addConversion(Class<F> from, Class<T> to, Function<F, T> conversion)
    {
        conversions.put(List.of(from, to), (Function<Object, Object>) conversion);
    }

    /**
     * Null converts to null. Throws when the value does not convert.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object convert(Object value, Class<?> from, Class<?> to)
    {
        if (value == null || from == to)
            return value;
        if (from == String.class && to.isEnum())
            return Enum.valueOf((Class<Enum>) to, (String) value);
        if (from.isEnum() && to == String.class)
            return ((Enum<?>) value).name();
        Function<Object, Object> conversion = conversions.get(List.of(from, to));
        if (conversion == null)
            SOPCModelError.toss("No conversion from " + from.getSimpleName() + " to " + to.getSimpleName());
        return conversion.apply(value);
    }

    private static Boolean stringToBoolean(String s)
    {
        if (s.equals("1") || s.equalsIgnoreCase("true"))
            return true;
        if (s.equals("0") || s.equalsIgnoreCase("false"))
            return false;
        throw new IllegalArgumentException("Not a boolean: " + AltString.quote(s));
    }
}
