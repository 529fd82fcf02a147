/*
 * Changes only the first character's case with the given locale, so empty strings and strings
 * already starting in the target case come back unchanged.
 */
package com.privovio.additionalinformation.ext

import java.util.Locale

internal fun String.capitalize(locale: Locale): String {
    return replaceFirstChar {
        if (it.isLowerCase()) it.uppercase(locale) else it.toString()
    }
}

internal fun String.decapitalize(locale: Locale): String {
    return replaceFirstChar { firstChar ->
        if (firstChar.isUpperCase()) firstChar.lowercase(locale) else firstChar.toString()
    }
}
