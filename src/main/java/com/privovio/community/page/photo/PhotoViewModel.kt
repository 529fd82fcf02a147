package com.privovio.community.page.photo

import androidx.lifecycle.ViewModel

/**
 * Registered in the community's view model module; no page of the library uses it yet.
 */
class PhotoViewModel : ViewModel()
