/*
 * Base for data managers that send each incoming message to an abstract hook chosen by its
 * subtype, and that a Factory can build per class. isLatestData routes real-time, history
 * real-time and history addition messages to the matching checkLatestData overload. Other Base
 * messages go to onReceiveReference, and anything else comes back unchanged with true. Subclasses
 * also supply getLatestData for history queries and decide what each hook returns.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.vo.ChannelEvent
import kotlin.reflect.KClass

abstract class MultipleDataManager : BaseDataManager{

    /**
     * A factory lists the classes it handles in supportKClass, and getManager builds a manager for
     * one of them with the subscription configuration.
     */
    interface Factory{
        fun supportKClass(): List<KClass<*>>

        fun getManager(
            klass: KClass<*>,
            configuration: SubscriptionConfiguration
        ):MultipleDataManager
    }

    override fun isLatestData(event: ChannelEvent.Message): Pair<Boolean, ChannelEvent.Message> {
        // Branches are tested in order, so the specific message types must stay ahead of the Base
        // branch in case they extend it; a message matching none is returned flagged true.
        return when(event){
            is ChannelEvent.Message.RealTime ->{
                checkLatestData(event)
            }

            is ChannelEvent.Message.History.RealTime ->{
                checkLatestData(event)

            }
            is ChannelEvent.Message.History.Addition ->{
                checkLatestData(event)
            }
            is ChannelEvent.Message.Base ->{
                onReceiveReference(event)
            }
            else ->{
                true to event
            }
        }
    }

    abstract fun getLatestData(typeName: String, param: IHistoryParam):List<ChannelEvent.Message.Base>

    abstract fun checkLatestData(
        event:ChannelEvent.Message.History.Addition
    ): Pair<Boolean, ChannelEvent.Message>

    abstract fun checkLatestData(
        event:ChannelEvent.Message.History.RealTime
    ): Pair<Boolean, ChannelEvent.Message>

    abstract fun checkLatestData(
        event:ChannelEvent.Message.RealTime
    ): Pair<Boolean, ChannelEvent.Message>

    abstract fun onReceiveReference(
        event: ChannelEvent.Message.Base
    ): Pair<Boolean, ChannelEvent.Message>

}
