/*
 * Tests CellphoneWeb against the mock backend: a cellphone login posts a form with the country
 * code, the number and the hashed password, and maps the reply onto the member's guid and key;
 * getVerifyCode then fails in three different ways. Replies are consumed in the order they are
 * queued.
 */
package com.privovio.backend2

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.cellphone.di.cellphoneServiceModule
import com.privovio.backend2.cellphone.service.CellphoneWeb
import com.privovio.backend2.cellphone.service.api.CellphoneParam
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class CellphoneWebTest : LocalBackend(cellphoneServiceModule) {
    /**
     * A getter instead of a stored value, because Koin starts only in startBackend, after this
     * object is built.
     */
    private val web get() = get<CellphoneWeb>()
    private val phone = CellphoneParam(countryCode = "886", cellphone = "912345678")

    @Test
    fun `login by cellphone sends the md5 of the password and returns the member`() = call {
        reply("""{"ResponseCode":1,"Guid":"g-9","AuthToken":"t-9","MemberPk":42,"IsFirstLogin":false}""")

        val login = web.loginByCellphone(7, phone, "secret", "push", memberObject = 2).getOrThrow()

        assertEquals("g-9", login.guid)
        assertEquals(42, login.memberPk)
        val request = server.takeRequest()
        assertEquals("/CellphoneService/api/Cellphone/Login", request.path)
        // form() URL-decodes the body, so parameters are compared as plain text and must appear in
        // this order.
        val form = request.form()
        assertTrue(form, form.contains("CountryCode=886&Cellphone=912345678"))
        // MD5 of "secret"
        assertTrue(form, form.contains("Password=5eb65d433a752f20d1da4eb86c784c8a"))
    }

    @Test
    fun `an HTTP error, no body, or a response code other than 1 fail the call`() = call {
        reply("{}", code = 500)
        reply("", code = 204)
        // ResponseCode 3 must become a ServerException that carries ResponseMsg as its message.
        reply("""{"ResponseCode":3,"ResponseMsg":"already registered"}""")

        // Three identical calls consume the three queued replies in order.
        val results = (1..3).map { web.getVerifyCode(phone) }

        assertEquals(500, (results[0].exceptionOrNull() as HttpException).code())
        assertTrue(results[1].exceptionOrNull() is EmptyBodyException)
        // BindCellphoneRepository and VerifyManager map this code to "already registered".
        val error = results[2].exceptionOrNull() as ServerException
        assertEquals(3, error.code)
        assertEquals("already registered", error.message)
    }
}
