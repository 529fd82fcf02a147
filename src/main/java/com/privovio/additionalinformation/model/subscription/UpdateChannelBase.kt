package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.UpdateParam
import kotlin.reflect.KClass

/**
 * A handler whose channels can be updated from a given point, see
 * [com.privovio.additionalinformation.AdditionalInformationManager.updateChannelEvent].
 */
interface UpdateChannelBase {

    /**
     * [params] at index i are those of [klass] at index i.
     */
    fun updateChannel(klass: Array<KClass<*>>, params: Array<Array<UpdateParam>>)
}
