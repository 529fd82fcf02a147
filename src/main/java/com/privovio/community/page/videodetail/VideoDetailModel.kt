package com.privovio.community.page.videodetail

import androidx.lifecycle.ViewModel

/**
 * Registered in the community's view model module; no page of the library uses it yet.
 */
class VideoDetailModel : ViewModel()
