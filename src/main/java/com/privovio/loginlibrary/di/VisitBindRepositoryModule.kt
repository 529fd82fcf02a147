/*
 * Registers one BindCellphoneRepository, built on a CellphoneWeb that must already be resolvable
 * in Koin when the repository is first requested.
 */
package com.privovio.loginlibrary.di

import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.loginlibrary.module.repository.BindCellphoneRepository
import org.koin.dsl.module

/**
 * Koin 模組,提供訪客綁定 Repository 的單例實例。
 */
val visitBindRepositoryModule = module {
    single { BindCellphoneRepository(get<CellphoneWeb>()) }
}
