/*
 * Exercises CommonWeb's session calls and member reads against the mock backend, with one queued
 * reply per call, in order. The first test checks that email login posts the same hashed password
 * form as the cellphone login, then checks the token and logs out; the second checks that member
 * reads send Guid, AuthToken and AppId as form fields.
 */
package com.privovio.backend2

import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.common.service.CommonWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get

class CommonWebTest : LocalBackend(commonServiceModule) {

    @Test
    fun `logs in by email with the password's md5, checks the token and logs out`() = call {
        val web = get<CommonWeb>()
        reply("""{"ResponseCode":1,"Guid":"g","AuthToken":"t"}""")
        reply("""{"IsLegal":true,"IsNeedRenewMention":false}""")
        reply("""{"IsSuccess":true}""")

        assertEquals("t", web.loginByEmail(9, "a@b.c", "secret", "push", 2).getOrThrow().authToken)
        // Only the login request is taken here; the token check and logout requests stay recorded
        // and unread.
        val login = server.takeRequest()
        assertEquals("/CommonService/api/Login/Email", login.path)
        assertTrue(login.body.readUtf8().contains("Password=5eb65d433a752f20d1da4eb86c784c8a"))
        assertEquals(true, web.isAuthTokenExpired(member).getOrThrow().isLegal)
        assertEquals(true, web.logout(member).getOrThrow().isSuccess)
    }

    @Test
    fun `reads the member's profile and access token, and starts the trial timing`() = call {
        val web = get<CommonWeb>()
        reply("""{"NickName":"Chan","ChannelId":42}""")
        reply("""{"AccessToken":"abc"}""")
        reply("""{"IsSuccess":true}""")

        assertEquals("Chan", web.getMemberProfile(member).getOrThrow().nickName)
        // sentBody takes the profile request, since it is the oldest one still unread.
        assertTrue(sentBody().contains("Guid=guid-1&AuthToken=token-1&AppId=9"))
        assertEquals("abc", web.getAccessToken(member).getOrThrow().accessToken)
        assertEquals(true, web.startTrial(member).getOrThrow().isSuccess)
    }
}
