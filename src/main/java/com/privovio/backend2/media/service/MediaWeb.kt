/*
 * Declares the video backend calls. Each takes the member's MemberApiParam and returns a Result
 * instead of throwing.
 */
package com.privovio.backend2.media.service

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.media.service.api.getlivevideolistbyappid.LiveStreamInfo
import com.privovio.backend2.media.service.api.getpaidmedialistofmember.PaidMediaInfo

/**
 * Videos: the app's list, what the member bought, and the address to play one. Failures come back
 * inside Result: HttpException, EmptyBodyException or ServerException.
 */
interface MediaWeb {
    /**
     * skip, take and chargeType go to the service unchanged, and nothing here checks their range.
     */
    suspend fun getMediaList(
        memberApiParam: MemberApiParam,
        skip: Int,
        take: Int,
        chargeType: Int
    ): Result<List<LiveStreamInfo>>

    /**
     * Pages through the member's bought videos with the same skip and take pair as getMediaList.
     */
    suspend fun getPaidMediaListOfMember(
        apiParam: MemberApiParam,
        skip: Int,
        take: Int
    ): Result<List<PaidMediaInfo>>

    /**
     * The playable URL of the video; a reply without one is an EmptyBodyException.
     */
    suspend fun getMediaUrl(apiParam: MemberApiParam, mediaId: Long): Result<String>
}
