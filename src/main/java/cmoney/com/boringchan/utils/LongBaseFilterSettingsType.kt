package cmoney.com.boringchan.utils

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for the long filter settings
 * */
private class LongBaseFilterSettingsType : TypeToken<ConditionFilterHelper.LongBaseFilterSettings>()
