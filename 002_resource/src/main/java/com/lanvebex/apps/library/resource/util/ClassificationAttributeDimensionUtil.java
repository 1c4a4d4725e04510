package com.lanvebex.apps.library.resource.util;

import com.lanvebex.knowledge_itfs.IKweMagnitude;
import com.lanvebex.knowledge_itfs.IKweUnit;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import matrix.db.Context;

/**
 * The Class ClassificationAttributeDimensionUtil provides methods to
 * standardize values used in Classification Attributes which have a
 * Dimension/Unit.
 * Relies on the Matrix KWE services.
 */
public class ClassificationAttributeDimensionUtil {
    /**
     * Rounds to 14 significant digits by default.
     */
    private static double aroundValue(double p_value) {
        return aroundValue(p_value, 14);
    }

    private static double aroundValue(double p_value, int p_significantDigitsCount) {
        // Zero is returned directly because log10(0) is negative infinity and would break the
        // exponent computation.
        if (p_value == 0) {
            return 0;
        } else {
            // Example: 1234.5678 with 14 digits gives round(log10) = 3 and exponent -11, so
            // "123456780000000E-11" is parsed back to 1234.5678.
            long l_pow10 = -p_significantDigitsCount + Math.round(Math.log10(Math.abs(p_value)));
            return Double.parseDouble(Math.round(p_value / Math.pow(10, l_pow10)) + "E" + l_pow10);
        }
    }

    /**
     * Converts a string value, knowing the dimension name and the 'from' and 'to'
     * unit names .
     * Calls method 'convertValue(Collection<String> p_values, String p_dimension,
     * String p_fromUnit, String p_toUnit)'
     *
     * @param p_context
     * @param p_value    the value to convert
     * @param p_dimension   the dimension name
     * @param p_fromUnit the 'from' unit name
     * @param p_toUnit   the 'to' unit name
     * @return the converted value
     */
    public static String convertValue(Context p_context, String p_value, String p_dimension, String p_fromUnit, String p_toUnit) {
        // Returns null when the list conversion gives null: empty dimension, unknown magnitude or
        // a unit name not found.
        String l_label = null;
        List<String> l_labels = convertValue(p_context, Arrays.asList(p_value), p_dimension, p_fromUnit, p_toUnit);
        if (l_labels != null && l_labels.isEmpty() == false)
            l_label = l_labels.get(0);
        return l_label;
    }

    /**
     * Converts a string value list, knowing the dimension name and the 'from' and
     * 'to' unit names.
     *
     * @param p_context
     * @param p_values   a list of values to convert
     * @param p_dimension   the dimension name
     * @param p_fromUnit the 'from' unit name
     * @param p_toUnit   the 'to' unit name
     * @return the converted list
     */
    public static List<String> convertValue(Context p_context, Collection<String> p_values, String p_dimension, String p_fromUnit, String p_toUnit) {
        List<String> l_labels = null;

        // A null or empty dimension returns null without reading any value.
        if (null != p_dimension && false == p_dimension.isEmpty()) {
            // Access Matrix KWE dictionary
            IKweMagnitude l_magnitude = KweInterfacesServices.getKweDictionary().findMagnitude(p_context, p_dimension.replaceFirst("^DSDim_", ""));
            if (l_magnitude != null) {
                for (String l_inputValue : p_values) {
                    String l_value = l_inputValue;

                    // Empty strings are passed through unchanged; other values must parse as
                    // doubles or NumberFormatException is thrown.
                    if (l_inputValue.isEmpty() == false) {
                        double l_convertedValue = Double.parseDouble(l_inputValue);

                        IKweUnit l_fromUnit = null;
                        IKweUnit l_toUnit = null;
                        IKweUnit l_units[] = l_magnitude.getUnits();

                        // Looking to specified units.

                        int l_unitTofind = 0;
                        // Counts the named units still to be found; the scan stops once it reaches
                        // zero.
                        if (p_fromUnit != null)
                            l_unitTofind++;
                        if (p_toUnit != null)
                            l_unitTofind++;

                        for (IKweUnit l_unit : l_units) {
                            if (null != p_fromUnit && p_fromUnit.equals(l_unit.getName())) {
                                l_fromUnit = l_unit;
                                l_unitTofind--;
                            }
                            if (null != p_toUnit && p_toUnit.equals(l_unit.getName())) {
                                l_toUnit = l_unit;
                                l_unitTofind--;
                            }
                            if (l_unitTofind <= 0)
                                break;
                        }
                        // One missing unit discards every value converted so far and returns null
                        // for the whole list.
                        if (l_unitTofind != 0) {
                            // if unit not found, abort
                            l_labels = null;
                            break;
                        }

                        // Default units: use base ones
                        if (l_fromUnit != null)
                            l_convertedValue = l_fromUnit.convert(l_convertedValue);

                        // Rounding is applied only when a target unit is given.
                        if (l_toUnit != null)
                            l_convertedValue = aroundValue(l_toUnit.value(l_convertedValue));

                        // Output uses Double.toString form, so "2" becomes "2.0" and very large or
                        // small values use E notation.
                        l_value = String.format("%s", l_convertedValue).replace(",", ".");
                    }

                    // The list is created lazily, so an empty input collection returns null, not
                    // an empty list.
                    if (l_labels == null)
                        l_labels = new ArrayList<>();
                    l_labels.add(l_value);
                }
            }
        }
        return l_labels;
    }
}
