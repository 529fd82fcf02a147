/*
 * Display form of an article, built from a Note; a note without id gives null, and missing text
 * fields become empty.
 */
package com.privovio.community.variable.writing

import com.privovio.backend2.notes.service.api.getnotesbytags.Note
import java.util.Calendar

/**
 * An investment article ("writing"); [createTime] from the note's seconds.
 */
data class WritingPost(
    val id: Long,
    val title: String,
    val imageUrl: String?,
    val createTime: Calendar,
    val viewCount: Int,
    val authorName: String
) {
    class Builder {
        /** Null for a note without id. */
        fun build(note: Note): WritingPost? {
            val id = note.noteId ?: return null
            return WritingPost(
                id = id,
                title = note.title.orEmpty(),
                imageUrl = note.image,
                createTime = Calendar.getInstance().apply {
                    // Note times are in seconds: 1,600,000,000 becomes 1,600,000,000,000 ms, and a
                    // missing time becomes 0 ms. Calendar.getInstance takes the device's zone and
                    // locale; only the instant is set here.
                    timeInMillis = (note.createTime ?: 0L) * 1000
                },
                viewCount = note.viewCount ?: 0,
                authorName = note.coAuthorName.orEmpty()
            )
        }
    }
}
