/*
 * Gson type token carrying the generic short filter settings type.
 */
package cmoney.com.boringchan.utils

import com.google.gson.reflect.TypeToken

private class ShortBaseFilterSettingsType : TypeToken<ConditionFilterHelper.ShortBaseFilterSettings>()
