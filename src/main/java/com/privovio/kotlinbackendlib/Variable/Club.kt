package com.privovio.kotlinbackendlib.Variable

/**
 * A club is a channel: its ClubInfo and MemberClubInfo come with the channel's fields.
 */
typealias Club = ChannelInfo
