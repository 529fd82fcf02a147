// Stand-in for the app's servers' member services (not served): log-in, registration, profile, access and
// tokens on the IIS host (LoginCheck.ashx, AccessToken.ashx, IAPCheck.ashx, MobileCode.ashx) and on
// backend2 (CommonService, CellphoneService, BillingService, NotificationService, TrialService).
package server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class Accounts(private val members: Members) {
    /** Purchase tokens already applied, so a receipt sent again extends nothing. */
    private val receipts = HashSet<String>()
    private val guestTokens = HashSet<String>()
    private val notifyCounts = HashMap<String, Int>()
    val suggestions = ArrayList<Pair<String, String>>()
    private val linked = HashMap<String, Member>()

    fun register(routes: MutableMap<String, (Call) -> Any?>) {
        val login = "mobileservice/ashx/logincheck/logincheck.ashx"
        routes["$login#getloginguid"] = { c ->
            val m = check(c.need("Account"), c.need("Password"))
            if (m == null) mapOf("ResponseCode" to 2) else mapOf("Guid" to m.guid, "AuthToken" to members.issue(m), "ResponseCode" to 1)
        }
        routes["$login#facebooklogin"] = { c ->
            val token = c.p("FbAccessToken")
            if (token.isNullOrEmpty()) mapOf("ResponseCode" to 5) else {
                val (m, isNew) = facebook(token)
                mapOf("Guid" to m.guid, "AuthToken" to members.issue(m), "ResponseCode" to if (isNew) 2 else 1)
            }
        }
        routes["$login#forgetpassword"] = { c -> mapOf("ResponseCode" to if (members.find(c.need("Account"))?.email.isNullOrEmpty()) 5 else 1) }
        routes["$login#getmemberprofile"] = { c -> profile(members.auth(c)) }
        routes["$login#getauth"] = { c ->
            val m = members.auth(c)
            mapOf("ResponseCode" to 1, "AuthType" to if (m.isPaid) 1 else 0,
                "AuthExpTime" to SimpleDateFormat("yyyy/MM/dd").format(Date(if (m.isPaid) m.paidUntil else System.currentTimeMillis())))
        }
        routes["$login#logout"] = { c -> mapOf("IsSuccess" to members.revoke(c.p("AuthToken"))) }
        routes["mobileservice/ashx/accesstoken.ashx#getaccesstoken"] = { c -> mapOf("AccessToken" to accessToken(members.auth(c))) }
        routes["mobileservice/ashx/mobilecode.ashx#createarticletoocean"] = { c ->
            val m = members.auth(c)
            val text = c.p("Content")
            if (text.isNullOrBlank()) mapOf("ResponseCode" to 101, "ResponseMsg" to "Content is empty")
            else { suggestions.add(m.guid to text); mapOf("ResponseCode" to 1, "ResponseMsg" to "") }
        }

        val iap = "mobileservice/ashx/iapcheck/iapcheck.ashx"
        routes["$iap#getproductinfo"] = { c ->
            members.auth(c)
            mapOf("ProductInfos" to StandInData.products.mapIndexed { i, p ->
                mapOf("MobileProductSn" to i + 1, "ProductId" to p[0], "ProductName" to p[1], "AppId" to 9, "Device" to 2,
                    "PurchaseType" to 2, "PurchaseAuthType" to 1, "Price" to p[2].toDouble(), "PackageName" to "cmoney.com.boringchan",
                    "ProductType" to c.intOr("productType", 888003))
            })
        }
        routes["$iap#getandroidtransactionid"] = { c -> members.auth(c); mapOf("TransactionId" to UUID.randomUUID().toString()) }
        routes["$iap#androidrecheckreceipt"] = { c ->
            val m = members.auth(c)
            val receipt = try { com.google.gson.JsonParser.parseString(c.need("ReceiptData")).asJsonObject } catch (e: Exception) { throw Bad("ReceiptData is not a purchase") }
            mapOf("ResponseCode" to if (grant(m, receipt["productId"]?.asString, receipt["purchaseToken"]?.asString)) 1 else 2)
        }

        val common = "commonservice/api/"
        routes["${common}login/email"] = { c -> loginReply(check(c.need("Account"), c.need("Password"))) }
        routes["${common}login/facebook"] = { c ->
            val (m, isNew) = facebook(c.need("FbAccessToken"))
            loginReply(m, if (isNew) 2 else 1)
        }
        routes["${common}forgotpassword/email"] = { c ->
            if (members.find(c.need("Account"))?.email.isNullOrEmpty()) mapOf("IsSuccess" to false, "ResponseCode" to 5, "ResponseMsg" to "查無此帳號")
            else mapOf("IsSuccess" to true, "ResponseCode" to 1, "ResponseMsg" to "")
        }
        routes["${common}register/email"] = { c ->
            val account = c.need("Account")
            if (!account.contains('@')) throw Bad("Account is not an e-mail address")
            if (members.find(account) != null) mapOf("ResponseCode" to 4, "ResponseMsg" to "此帳號已註冊")
            else { members.add(account, c.need("Password"), "email"); mapOf("ResponseCode" to 1, "ResponseMsg" to "") }
        }
        routes["${common}register/guest"] = { c ->
            val token = c.need("FirebaseToken")
            val secret = UUID.randomUUID().toString()
            val m = linked.getOrPut("guest:$token") { members.add("guest${members.all.size + 1}@guest", Members.md5(secret), "guest") }
            mapOf("ResponseCode" to 1, "Account" to m.account, "Password" to m.password)
        }
        routes["${common}member/profile"] = { c -> profile(members.auth(c)) + ("ResponseCode" to 1) }
        routes["${common}member/checkauthlife"] = { c ->
            val t = members.tokens[c.p("AuthToken")]
            val legal = t != null && !t.revoked && t.expires > System.currentTimeMillis() && t.guid.equals(c.p("Guid"), true)
            mapOf("IsLegal" to legal, "IsNeedRenewMention" to (legal && t!!.expires - System.currentTimeMillis() < 24 * 3600 * 1000L))
        }
        routes["${common}member/adddeviceidentification"] = { c ->
            val m = members.all.find { it.guid.equals(c.need("Guid"), true) }
            m?.deviceIdentification = c.need("FidoAaid")
            mapOf("IsSuccess" to (m != null))
        }
        routes["${common}member/accesstoken"] = { c -> mapOf("AccessToken" to accessToken(members.auth(c))) }
        routes["${common}member/logout"] = { c -> members.auth(c); mapOf("IsSuccess" to members.revoke(c.p("AuthToken"))) }

        val phone = "cellphoneservice/api/cellphone/"
        routes["${phone}getaccountinfo"] = { c ->
            val m = members.auth(c)
            mapOf("ResponseCode" to 1, "ResponseMsg" to "", "Cellphone" to m.cellphone, "HasBindingAccount" to (m.kind != "phone" && m.cellphone.isNotEmpty()),
                "HasUnverifiedContactEmail" to false, "ContactEmail" to m.email, "FbUrl" to "", "FbMail" to "", "RegisterTime" to m.registerTime)
        }
        routes["${phone}getverifycode"] = { c ->
            val number = phoneOf(c)
            if (members.find(number) != null || members.all.any { it.cellphone == number }) code(3, "此門號已註冊")
            else { members.newVerifyCode(number); code(1) + mapOf("VerifyCodeDuration" to Members.VERIFY_LIFE, "VerifyCodeResendInterval" to Members.VERIFY_RESEND) }
        }
        routes["${phone}checkverifycode"] = { c -> if (verify(phoneOf(c), c.need("VerifyCode"))) code(1) + ("IsSuccess" to true) else code(2, "驗證碼錯誤") + ("IsSuccess" to false) }
        routes["${phone}register"] = { c ->
            val number = phoneOf(c)
            when {
                members.find(number) != null -> code(3, "此門號已註冊")
                members.verifyCodes[number]?.checked != true -> code(2, "門號尚未驗證")
                else -> {
                    members.add(number, c.need("Password"), "phone").cellphone = number
                    members.verifyCodes.remove(number)
                    code(1) + ("IsSuccess" to true)
                }
            }
        }
        routes["${phone}login"] = { c ->
            val m = check(phoneOf(c), c.need("Password"))
            if (m == null) code(2, "帳號或密碼錯誤") else loginReply(m)
        }
        routes["${phone}forgotpassword"] = { c ->
            if (members.find(phoneOf(c)) == null) code(2, "查無此門號")
            else { println("  SMS to ${phoneOf(c)}: the link to reset the password"); code(1) + ("IsSuccess" to true) }   // the SMS gateway's part
        }
        routes["${phone}unbind"] = { c ->
            val m = members.auth(c)
            if (m.kind == "phone" || m.cellphone.isEmpty()) code(3, "沒有可解除綁定的門號") else { m.cellphone = ""; code(1) + ("IsSuccess" to true) }
        }
        routes["${phone}updatepassword"] = { c ->
            val m = members.auth(c)
            if (!c.flag("BysSecond") && !m.password.equals(c.need("OldPassword"), true)) code(2, "舊密碼錯誤")
            else { m.password = c.need("NewPassword"); code(1) + ("IsSuccess" to true) }
        }
        routes["${phone}checkbindingverifycode"] = { c ->
            val m = members.auth(c)
            val number = phoneOf(c)
            val sent = members.verifyCodes[number]
            when {
                sent == null || sent.expires < System.currentTimeMillis() -> code(6, "操作逾時")
                sent.code != c.need("VerifyCode") -> code(2, "驗證碼錯誤")
                else -> { m.cellphone = number; members.verifyCodes.remove(number); code(1) + ("IsSuccess" to true) }
            }
        }

        val billing = "billingservice/api/"
        routes["${billing}authorization/status"] = { c ->
            val m = members.auth(c)
            mapOf("State" to if (m.isPaid) "Phone" else "Free", "ExpireTime" to m.paidUntil)
        }
        routes["${billing}product/info"] = { c -> members.auth(c); mapOf("ProductIds" to StandInData.products.map { it[0] }) }
        for (kind in listOf("verifyinappreceipt", "verifysubreceipt")) routes["${billing}google/$kind"] = { c ->
            val m = members.auth(c)
            val r = c.json?.get("Receipt")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw Bad("missing Receipt")
            receiptReply(grant(m, r["ProductId"]?.asString, r["Receipt"]?.asString))
        }
        for (kind in listOf("recoveryinappreceipt", "recoverysubreceipt")) routes["${billing}google/$kind"] = { c ->
            val m = members.auth(c)
            val list = c.json?.get("Receipts")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw Bad("missing Receipts")
            receiptReply(list.filter { it.isJsonObject }.map { it.asJsonObject }.map { grant(m, it["ProductId"]?.asString, it["Receipt"]?.asString) }.any { it })
        }

        val notify = "notificationservice/api/notification/"
        routes["${notify}addmembertoken"] = { c -> members.auth(c).pushTokens.add(c.need("DeviceToken")); mapOf("IsSuccess" to true) }
        routes["${notify}addguesttoken"] = { c -> guestTokens.add(c.need("DeviceToken")); mapOf("IsSuccess" to true) }
        routes["${notify}changeisneedpush"] = { c ->
            val m = members.auth(c)
            val token = c.need("Token")
            if (c.flag("IsNeedPush")) m.pushTokens.add(token) else m.pushTokens.remove(token)
            mapOf("IsSuccess" to true)
        }
        for (kind in listOf("addnotifiedclickedcount", "addnotifiedarrivedcount")) routes["$notify$kind"] = { c ->
            val key = "$kind:${c.need("Sn")}"
            notifyCounts[key] = (notifyCounts[key] ?: 0) + 1
            mapOf("IsSuccess" to true)
        }

        routes["trialservice/api/quota/*"] = { c ->
            val m = members.auth(c)
            if (c.rest.size != 1 && !(c.rest.size == 2 && c.rest[1] == "use")) throw Bad("no such quota service")
            val today = Market.zone.let { java.time.LocalDate.now(it).toString() }
            if (m.trialDay != today) { m.trialDay = today; m.trialUsed = 0 }
            val left = if (m.isPaid) TRIAL_QUOTA else TRIAL_QUOTA - m.trialUsed
            if (c.rest.size == 1) mapOf("quota" to left)
            else {
                val use = c.intOr("count", 1)
                val granted = m.isPaid || left >= use
                if (granted && !m.isPaid) m.trialUsed += use
                mapOf("hasTrialAuth" to granted)
            }
        }
    }

    /** The member with [account] whose stored password (MD5) is [password]. */
    private fun check(account: String, password: String): Member? =
        members.find(account)?.takeIf { it.password.equals(password, ignoreCase = true) }

    private fun facebook(token: String): Pair<Member, Boolean> {
        linked["fb:$token"]?.let { return it to false }
        val m = members.add("fb${members.all.size + 1}@facebook", "", "fb")
        linked["fb:$token"] = m
        return m to true
    }

    private fun loginReply(m: Member?, okCode: Int = 1): Map<String, Any?> {
        if (m == null) return code(2, "帳號或密碼錯誤")
        val first = m.logins == 0
        return mapOf("ResponseCode" to okCode, "ResponseMsg" to "", "IsSuccess" to true, "Guid" to m.guid, "AuthToken" to members.issue(m),
            "IsFirstLogin" to first, "MemberPk" to m.pk, "TrialRemainingSeconds" to 0)
    }

    private fun profile(m: Member) = mapOf(
        "ImagePath" to "", "NickName" to m.nickName, "Email" to m.email, "ChannelId" to m.pk, "ChannelImage" to "",
        "FBImage" to "", "FbImage" to "", "HasBindedFb" to (m.kind == "fb"), "IsUseFbImage" to false, "RegisterTime" to m.registerTime
    )

    private fun accessToken(m: Member) = "at-" + m.guid + "-" + System.currentTimeMillis()

    private fun phoneOf(c: Call) = c.need("CountryCode").trimStart('+') + "-" + c.need("Cellphone").trimStart('0')

    private fun verify(number: String, code: String): Boolean {
        val sent = members.verifyCodes[number] ?: return false
        if (sent.code != code || sent.expires < System.currentTimeMillis()) return false
        sent.checked = true
        return true
    }

    private fun code(code: Int, message: String = "") = mapOf("ResponseCode" to code, "ResponseMsg" to message)

    private fun receiptReply(ok: Boolean): Map<String, Any?> =
        if (ok) mapOf("IsSuccess" to true) else mapOf("IsSuccess" to false, "Error" to mapOf("Code" to 2, "Message" to "收據無效"))

    /** Applies a purchase of [productId] once per [token]; false for an unknown product or empty token. */
    private fun grant(m: Member, productId: String?, token: String?): Boolean {
        val product = StandInData.products.find { it[0] == productId } ?: return false
        if (token.isNullOrEmpty()) return false
        if (receipts.add(token)) m.paidUntil = maxOf(m.paidUntil, System.currentTimeMillis()) + product[3].toLong() * 24 * 3600 * 1000
        return true
    }

    companion object {
        const val TRIAL_QUOTA = 3
    }
}
