package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * The parser of a data type; the generated `IDataParser_<Type>_Impl` classes implement it.
 */
interface IDataParser : IParser<ChannelEvent.Message.Base>
