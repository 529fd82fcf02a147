package android.liqi.com.library.cmoney.client.model

/**
 * Response of TopFiveRequest, filled by Gson. No caller reads any of its values, so it declares
 * none; Gson skips every key of the response.
 */
class TopFive
