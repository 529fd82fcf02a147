/*
 * Sends a voice request through BackendService.voiceService using a GetVoiceParam whose Text is
 * fixed, and lets the base class callback parse the reply as GetVoiceResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.VoiceService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetVoiceResponse

class GetVoiceService : GetServiceBase<GetVoiceService.GetVoiceParam, GetVoiceResponse>() {

	class GetVoiceParam {
		val Text = "買就對拉"
	}

	override fun startGetServiceAsync(param: GetVoiceParam) {
		super.startGetServiceAsync(param)

		// The response class is set before enqueue, so it is in place before any callback runs.
		mClass = GetVoiceResponse::class.java
		mCall = BackendService.voiceService
			.getVoice(param)
		mCall.enqueue(mCallback)
	}
}
