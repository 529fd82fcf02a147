/*
 * Groups enums that translate the integer codes a server returns for login, Facebook login,
 * registration and password reset into app-level states. Each constant supplies its raw value and
 * the state it stands for through StateRepresentation. Several codes fold into one state, so the
 * mapping is many-to-one, and a state cannot be turned back into a single code. Auth stands apart,
 * carrying only its number as a constructor property.
 */
package android.liqi.com.library.cmoney.client.model

object ResponseCode {

    enum class Login : StateRepresentation<LoginState> {
        SUCCESS {
            override val state: LoginState = LoginState.SUCCESS
            override val value: Int = 1
        },
        INVALID_EMAIL_PASSWORD {
            override val state: LoginState = LoginState.INVALID_LOGIN
            override val value: Int = 2
        },
        REGISTRATION_NOT_DONE {
            override val state: LoginState = LoginState.REGISTRATION_NOT_DONE
            override val value: Int = 3
        },
        /**
         * Code 110 maps to LoginState.SUCCESS, so at the state level an expired trial is treated
         * the same as a normal successful login.
         */
        TRIAL_EXPIRED {
            override val state: LoginState = LoginState.SUCCESS
            override val value: Int = 110
        },
        ;
    }

    enum class FBLogin : StateRepresentation<LoginState> {
        SUCCESS {
            override val state: LoginState = LoginState.SUCCESS
            override val value: Int = 1
        },
        NEW_ACCOUNT {
            override val state: LoginState = LoginState.FB_NEW_ACCOUNT
            override val value: Int = 2
        },
        /**
         * Numbers only mean something within their own enum: 2 is an invalid login for Login but a
         * new account here, and an invalid Facebook login is 5.
         */
        INVALID_FB {
            override val state: LoginState = LoginState.INVALID_LOGIN
            override val value: Int = 5
        },
        TRIAL_EXPIRED {
            override val state: LoginState = LoginState.SUCCESS
            override val value: Int = 110
        },
        ;
    }

    enum class Register : StateRepresentation<RegisterState> {
        SUCCESS {
            override val state: RegisterState = RegisterState.SUCCESS
            override val value: Int = 1
        },
        /**
         * Codes 4, 6 and 11 all map to REGISTERED, and the numeric suffix on each name matches its
         * value.
         */
        ALREADY_REGISTERED_4 {
            override val state: RegisterState = RegisterState.REGISTERED
            override val value: Int = 4
        },
        ALREADY_REGISTERED_6 {
            override val state: RegisterState = RegisterState.REGISTERED
            override val value: Int = 6
        },
        ALREADY_REGISTERED_11 {
            override val state: RegisterState = RegisterState.REGISTERED
            override val value: Int = 11
        },
        BLACK_ACCOUNT {
            override val state: RegisterState = RegisterState.BLACKED
            override val value: Int = 10
        },
        ;
    }

    enum class ForgetPassword : StateRepresentation<PasswordResetState> {
        NORMAL {
            override val state: PasswordResetState = PasswordResetState.EMAIL_ALREADY_SEND
            override val value: Int = 1
        },
        /**
         * Codes 1 and 3 both give EMAIL_ALREADY_SEND, so callers cannot tell a fresh request from
         * an earlier one by state alone.
         */
        APPLIED {
            override val state: PasswordResetState = PasswordResetState.EMAIL_ALREADY_SEND
            override val value: Int = 3
        },
        INVALID_FORMAT {
            override val state: PasswordResetState = PasswordResetState.INVALID_ACCOUNT
            override val value: Int = 5
        },
        ACCOUNT_NOT_EXIST {
            override val state: PasswordResetState = PasswordResetState.INVALID_ACCOUNT
            override val value: Int = 6
        },
        ;
    }

    enum class Auth(val value: Int){
        SUCCESS(1),
        FAIL(2)
    }
}
