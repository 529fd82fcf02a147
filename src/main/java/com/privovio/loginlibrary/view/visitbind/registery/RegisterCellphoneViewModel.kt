package com.privovio.loginlibrary.view.visitbind.registery

import androidx.lifecycle.ViewModel
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.loginlibrary.module.repository.BindCellphoneRepository

/**
 * First step of binding a guest account to a cellphone (entering the number), over
 * [BindCellphoneRepository] for the member of [memberApiParam].
 */
class RegisterCellphoneViewModel internal constructor(
    private val bindCellphoneRepository: BindCellphoneRepository,
    private val memberApiParam: MemberApiParam
) : ViewModel()
