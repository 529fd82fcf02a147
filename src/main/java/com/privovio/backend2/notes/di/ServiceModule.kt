/*
 * Registers a singleton NotesService, built by the Retrofit in the Koin graph, and a NotesWeb
 * wrapping it.
 */
package com.privovio.backend2.notes.di

import com.privovio.backend2.notes.service.NotesService
import com.privovio.backend2.notes.service.NotesWeb
import com.privovio.backend2.notes.service.NotesWebImpl
import org.koin.dsl.module
import retrofit2.Retrofit

val notesServiceModule = module {
    single<NotesService> { get<Retrofit>().create(NotesService::class.java) }
    single<NotesWeb> { NotesWebImpl(service = get()) }
}
