package com.privovio.loginlibrary.view.visitbind.verify

import androidx.lifecycle.ViewModel
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.loginlibrary.module.repository.BindCellphoneRepository

/**
 * Second step of binding a guest account to a cellphone (the verify code), over
 * [BindCellphoneRepository] for the member of [memberApiParam].
 */
class VerifyViewModel internal constructor(
    private val bindCellphoneRepository: BindCellphoneRepository,
    private val memberApiParam: MemberApiParam
) : ViewModel()
