// Stand-in for the app's servers' member store (not served): the accounts registered (e-mail, guest,
// Facebook, cellphone), the tokens issued at log-in (refused once revoked or expired) and each member's
// own records (access, push tokens, notice subscriptions, trial quota, groups, monitors, notifications).
package server

import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

class Member(val pk: Int, val account: String, var password: String, val kind: String) {
    val guid: String = UUID.randomUUID().toString()
    val registerTime: Long = System.currentTimeMillis() / 1000
    var nickName: String = account.substringBefore('@')
    var email: String = if (account.contains('@')) account else ""
    var cellphone: String = ""
    var logins = 0
    /** Epoch millis until which the member has paid access; 0 = free. */
    var paidUntil = 0L
    val pushTokens = LinkedHashSet<String>()
    var deviceIdentification: String? = null
    val notices = HashMap<Int, Boolean>()
    var trialUsed = 0
    var trialDay = ""
    val groups = ArrayList<Group>()
    var nextDocNo = 1
    val monitors = ArrayList<MonitorRecord>()
    val pushes = ArrayList<Push>()

    val isPaid get() = paidUntil > System.currentTimeMillis()
}

class Token(val guid: String, val expires: Long, var revoked: Boolean = false)

/** A verify code sent to a cellphone (the stand-in sends no SMS: [Members.verifyCodeOf] shows it). */
class VerifyCode(val code: String, val expires: Long, var checked: Boolean = false)

class Members {
    val all = ArrayList<Member>()
    val tokens = HashMap<String, Token>()
    val verifyCodes = HashMap<String, VerifyCode>()
    private val random = SecureRandom()
    /** How long a token issued from now on stays valid, in millis (a setting of the start's steps). */
    var tokenLife = TOKEN_LIFE

    fun find(account: String): Member? = all.find { it.account.equals(account, ignoreCase = true) }

    fun add(account: String, passwordMd5: String, kind: String): Member =
        Member(all.size + 1, account, passwordMd5, kind).also {
            it.groups.add(Group(it.nextDocNo++, "自選1"))
            all.add(it)
        }

    /** A new token for [member], valid for [tokenLife] millis. */
    fun issue(member: Member): String {
        val token = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = Token(member.guid, System.currentTimeMillis() + tokenLife)
        member.logins++
        return token
    }

    fun revoke(token: String?): Boolean = tokens[token]?.takeIf { !it.revoked }?.let { it.revoked = true; true } ?: false

    /** The member [token] was issued to; refused when unknown, revoked, expired or not [guid]'s. */
    fun auth(guid: String?, token: String?): Member {
        val t = tokens[token ?: throw Refused("no AuthToken")] ?: throw Refused("unknown AuthToken")
        if (t.revoked) throw Refused("AuthToken revoked")
        if (t.expires < System.currentTimeMillis()) throw Refused("AuthToken expired")
        if (guid != null && !guid.equals(t.guid, ignoreCase = true)) throw Refused("AuthToken is not this member's")
        return all.first { it.guid == t.guid }
    }

    /** The member a request names by Guid and AuthToken (or a Bearer token). */
    fun auth(call: Call): Member = auth(
        call.p("Guid")?.takeIf { it.isNotEmpty() },
        call.p("AuthToken") ?: call.headers["authorization"]?.removePrefix("Bearer ")?.trim()
    )

    fun newVerifyCode(phone: String): VerifyCode =
        VerifyCode("%06d".format(random.nextInt(1_000_000)), System.currentTimeMillis() + VERIFY_LIFE * 1000L)
            .also { verifyCodes[phone] = it; println("  SMS to $phone: verify code ${it.code}") }   // the SMS gateway's part

    /** The code last sent to [phone] (country code + number), for whoever plays the member's phone. */
    fun verifyCodeOf(phone: String): String? = verifyCodes[phone]?.code

    companion object {
        const val TOKEN_LIFE = 7L * 24 * 3600 * 1000
        const val VERIFY_LIFE = 300
        const val VERIFY_RESEND = 60

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
