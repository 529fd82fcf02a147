/*
 * Holds the app's styling of the login library's pages as immutable Parcelable data classes, one
 * per page group, with ButtonStyleSetting nested in several of them. Each class has a Builder that
 * starts from the default instance and swaps in a fresh copy for every setter, so the calls chain
 * and build returns the latest copy. @Parcelize generates the Parcelable code, which lets a
 * setting travel in an Intent or Bundle together with its nested button styles.
 */
package com.privovio.loginlibrary.module.style

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/*
 * The looks of the login library's pages, set by the app. Each value is a resource id (colour,
 * drawable, dimension or string); 0 keeps the page's own look.
 */

/** A button's text, background and border colours when unable, enabled and pressed. */
@Parcelize
data class ButtonStyleSetting(
    val unableTextColor: Int = 0, val enableTextColor: Int = 0, val activeTextColor: Int = 0,
    val unableBackgroundColor: Int = 0, val enableBackgroundColor: Int = 0, val activeBackgroundColor: Int = 0,
    val unableBorderColor: Int = 0, val enableBorderColor: Int = 0, val activeBorderColor: Int = 0,
    val borderWidth: Int = 0
) : Parcelable {
    /**
     * Each setter replaces s with a copy that changes one field and returns this Builder for
     * chaining. The last call for a field wins:
     * setEnableTextColor(a).setEnableTextColor(b).build() has enableTextColor b and every other
     * field at its default.
     */
    class Builder {
        /**
         * Holds the setting built so far; a setter swaps in a new instance rather than changing
         * fields, which the val properties would not allow.
         */
        private var s = ButtonStyleSetting()
        fun setUnableTextColor(id: Int) = apply { s = s.copy(unableTextColor = id) }
        fun setEnableTextColor(id: Int) = apply { s = s.copy(enableTextColor = id) }
        fun setActiveTextColor(id: Int) = apply { s = s.copy(activeTextColor = id) }
        fun setUnableBackgroundColor(id: Int) = apply { s = s.copy(unableBackgroundColor = id) }
        fun setEnableBackgroundColor(id: Int) = apply { s = s.copy(enableBackgroundColor = id) }
        fun setActiveBackgroundColor(id: Int) = apply { s = s.copy(activeBackgroundColor = id) }
        fun setUnableBorderColor(id: Int) = apply { s = s.copy(unableBorderColor = id) }
        fun setEnableBorderColor(id: Int) = apply { s = s.copy(enableBorderColor = id) }
        fun setActiveBorderColor(id: Int) = apply { s = s.copy(activeBorderColor = id) }
        /**
         * Despite the parameter name, this takes the border width's resource, a dimension.
         */
        fun setBorderWidth(id: Int) = apply { s = s.copy(borderWidth = id) }
        /**
         * Returns the instance itself, which is safe to hand out because it cannot change; later
         * setter calls make new copies and leave an already built setting as it was.
         */
        fun build() = s
    }
}

/** The first-use page and the login page. */
@Parcelize
data class LoginStyleSetting(
    val topAppLogoImgResId: Int = 0, val backgroundImgResId: Int = 0,
    val editTextBackgroundColor: Int = 0, val editTextBorderColor: Int = 0,
    val editTextHintColorLogin: Int = 0, val editTextTextColor: Int = 0,
    val accountStartNoInputDrawable: Int = 0, val accountStartActiveDrawable: Int = 0,
    val passwordStartNoInputDrawable: Int = 0, val passwordStartActiveDrawable: Int = 0,
    val registryTextColor: Int = 0, val forgotPasswordTextColor: Int = 0, val rememberTextColor: Int = 0,
    val loginRequestButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val firstUseBackgroundResId: Int = 0, val firstUseTopLogoImg: Int = 0,
    val firstUseHasAccountTextColor: Int = 0,
    val firstUseButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val rememberPasswordSwitchOffBackground: Int = 0, val rememberPasswordSwitchOnBackground: Int = 0
) : Parcelable {
    /**
     * Several setter names differ from their fields: the four setEditTextLogin… setters fill the
     * accountStart… and passwordStart… fields, and the remember-password switch setters drop the
     * Login prefix.
     */
    class Builder {
        /**
         * Starts with both nested button styles at ButtonStyleSetting's defaults.
         */
        private var s = LoginStyleSetting()
        fun setTopAppLogoImgResId(id: Int) = apply { s = s.copy(topAppLogoImgResId = id) }
        fun setBackgroundImgResId(id: Int) = apply { s = s.copy(backgroundImgResId = id) }
        fun setEditTextBackgroundColor(id: Int) = apply { s = s.copy(editTextBackgroundColor = id) }
        fun setEditTextBorderColor(id: Int) = apply { s = s.copy(editTextBorderColor = id) }
        fun setEditTextHintColorLogin(id: Int) = apply { s = s.copy(editTextHintColorLogin = id) }
        fun setEditTextTextColor(id: Int) = apply { s = s.copy(editTextTextColor = id) }
        fun setEditTextLoginAccountStartNoInputDrawable(id: Int) = apply { s = s.copy(accountStartNoInputDrawable = id) }
        fun setEditTextLoginAccountStartActiveDrawable(id: Int) = apply { s = s.copy(accountStartActiveDrawable = id) }
        fun setEditTextLoginPasswordStartNoInputDrawable(id: Int) = apply { s = s.copy(passwordStartNoInputDrawable = id) }
        fun setEditTextLoginPasswordStartActiveDrawable(id: Int) = apply { s = s.copy(passwordStartActiveDrawable = id) }
        fun setRegistryTextColor(id: Int) = apply { s = s.copy(registryTextColor = id) }
        fun setForgotPasswordTextColor(id: Int) = apply { s = s.copy(forgotPasswordTextColor = id) }
        fun setRememberTextColor(id: Int) = apply { s = s.copy(rememberTextColor = id) }
        /**
         * Builds the given ButtonStyleSetting.Builder now, so setters called on it afterwards do
         * not reach this setting unless this method is called again.
         */
        fun setLoginRequestButtonStyleSettingBuilder(b: ButtonStyleSetting.Builder) = apply { s = s.copy(loginRequestButtonStyle = b.build()) }
        fun setFirstUseBackgroundResId(id: Int) = apply { s = s.copy(firstUseBackgroundResId = id) }
        fun setFirstUseTopLogoImg(id: Int) = apply { s = s.copy(firstUseTopLogoImg = id) }
        fun setFirstUseHasAccountTextColor(id: Int) = apply { s = s.copy(firstUseHasAccountTextColor = id) }
        /**
         * Like the login button, the first-use button style is taken from its builder at the
         * moment of this call.
         */
        fun setFirstUseButtonStyleSetting(b: ButtonStyleSetting.Builder) = apply { s = s.copy(firstUseButtonStyle = b.build()) }
        fun setLoginRememberPasswordSwitchOffBackground(id: Int) = apply { s = s.copy(rememberPasswordSwitchOffBackground = id) }
        fun setLoginRememberPasswordSwitchOnBackground(id: Int) = apply { s = s.copy(rememberPasswordSwitchOnBackground = id) }
        /**
         * Returns the current copy; the Builder can keep going and build variants, since every
         * built result stays fixed.
         */
        fun build() = s
    }
}

/** The registration pages (email and cellphone). */
@Parcelize
data class RegisterStyleSetting(
    val backgroundColor: Int = 0, val titleTextColor: Int = 0, val editTextTitleInfoTextColor: Int = 0,
    val editTextBorderColor: Int = 0, val editTextBackgroundColor: Int = 0,
    val editTextInvalidBorderColor: Int = 0, val editTextInvalidTextColor: Int = 0, val editTextBorderWidth: Int = 0,
    val separateLineColor: Int = 0, val separateTextColor: Int = 0, val policyTextColor: Int = 0,
    val registerButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val registryCellphoneSuggestText: Int = 0, val countryCodeTextColor: Int = 0, val countryCodeSeparateLineColor: Int = 0
) : Parcelable {
    /**
     * Uses the same copy-per-setter pattern as ButtonStyleSetting's Builder, over fifteen fields
     * that include one nested button style.
     */
    class Builder {
        private var s = RegisterStyleSetting()
        /**
         * Each page's builder has its own setBackgroundColor, and each one touches only its own
         * class's field.
         */
        fun setBackgroundColor(id: Int) = apply { s = s.copy(backgroundColor = id) }
        fun setTitleTextColor(id: Int) = apply { s = s.copy(titleTextColor = id) }
        fun setEditTextTitleInfoTextColor(id: Int) = apply { s = s.copy(editTextTitleInfoTextColor = id) }
        fun setEditTextBorderColor(id: Int) = apply { s = s.copy(editTextBorderColor = id) }
        fun setEditTextBackgroundColor(id: Int) = apply { s = s.copy(editTextBackgroundColor = id) }
        fun setEditTextInvalidBorderColor(id: Int) = apply { s = s.copy(editTextInvalidBorderColor = id) }
        fun setEditTextInvalidTextColor(id: Int) = apply { s = s.copy(editTextInvalidTextColor = id) }
        /**
         * Like borderWidth, the parameter is named id but holds the border width resource.
         */
        fun setEditTextBorderWidth(id: Int) = apply { s = s.copy(editTextBorderWidth = id) }
        fun setSeparateLineColor(id: Int) = apply { s = s.copy(separateLineColor = id) }
        fun setSeparateTextColor(id: Int) = apply { s = s.copy(separateTextColor = id) }
        fun setPolicyTextColor(id: Int) = apply { s = s.copy(policyTextColor = id) }
        /**
         * The register button style is built from the passed builder at this moment.
         */
        fun setRegisterButtonStyleSettingBuilder(b: ButtonStyleSetting.Builder) = apply { s = s.copy(registerButtonStyle = b.build()) }
        fun setRegistryCellphoneSuggestText(id: Int) = apply { s = s.copy(registryCellphoneSuggestText = id) }
        fun setCountryCodeTextColor(id: Int) = apply { s = s.copy(countryCodeTextColor = id) }
        fun setCountryCodeSeparateLineColor(id: Int) = apply { s = s.copy(countryCodeSeparateLineColor = id) }
        fun build() = s
    }
}

/** The forgot-password page, with its email / cellphone tabs. */
@Parcelize
data class ForgotPasswordStyleSetting(
    val backgroundColor: Int = 0, val titleColor: Int = 0, val editTextBackgroundColor: Int = 0,
    val editTextBorderColor: Int = 0, val editTextTextColor: Int = 0, val editTextBorderWidth: Int = 0,
    val pageInfoTextColor: Int = 0, val nextStepButtonStyle: ButtonStyleSetting = ButtonStyleSetting(),
    val tabIndicatorColor: Int = 0, val tabBorderColor: Int = 0, val tabBorderWidth: Int = 0,
    val selectedTabTextColor: Int = 0, val unselectedTabBackground: Int = 0, val unselectedTabTextColor: Int = 0,
    val countryCodeTextColor: Int = 0, val countryCodeSeparateLineColor: Int = 0
) : Parcelable {
    /**
     * Uses the same pattern again: every setter keeps the other fifteen fields and changes one.
     */
    class Builder {
        private var s = ForgotPasswordStyleSetting()
        fun setBackgroundColor(id: Int) = apply { s = s.copy(backgroundColor = id) }
        fun setTitleColor(id: Int) = apply { s = s.copy(titleColor = id) }
        fun setEditTextBackgroundColor(id: Int) = apply { s = s.copy(editTextBackgroundColor = id) }
        fun setEditTextBorderColor(id: Int) = apply { s = s.copy(editTextBorderColor = id) }
        fun setEditTextTextColor(id: Int) = apply { s = s.copy(editTextTextColor = id) }
        fun setEditTextBorderWidth(id: Int) = apply { s = s.copy(editTextBorderWidth = id) }
        fun setPageInfoTextColor(id: Int) = apply { s = s.copy(pageInfoTextColor = id) }
        /**
         * Builds the given builder immediately, like the other ButtonStyleSetting setters.
         */
        fun setNextStepButtonStyleSettingBuilder(b: ButtonStyleSetting.Builder) = apply { s = s.copy(nextStepButtonStyle = b.build()) }
        fun setTabIndicatorColor(id: Int) = apply { s = s.copy(tabIndicatorColor = id) }
        fun setTabBorderColor(id: Int) = apply { s = s.copy(tabBorderColor = id) }
        fun setTabBorderWidth(id: Int) = apply { s = s.copy(tabBorderWidth = id) }
        fun setSelectedTabTextColor(id: Int) = apply { s = s.copy(selectedTabTextColor = id) }
        /**
         * Unselected tabs get a background and a text colour, while the selected tab sets only its
         * text colour here.
         */
        fun setUnselectedTabBackground(id: Int) = apply { s = s.copy(unselectedTabBackground = id) }
        fun setUnselectedTabTextColor(id: Int) = apply { s = s.copy(unselectedTabTextColor = id) }
        fun setCountryCodeTextColor(id: Int) = apply { s = s.copy(countryCodeTextColor = id) }
        fun setCountryCodeSeparateLineColor(id: Int) = apply { s = s.copy(countryCodeSeparateLineColor = id) }
        /**
         * May be called repeatedly, and each result is an independent value.
         */
        fun build() = s
    }
}

/** The verify-code page. */
@Parcelize
data class VerifyCodeStyleSetting(
    val backgroundColor: Int = 0, val titleTextColor: Int = 0, val editTextInputInfoTextColor: Int = 0,
    val editTextBorderColor: Int = 0, val cellphoneTextColor: Int = 0, val resendButtonEnableTextColor: Int = 0,
    val verifyCodeDurationTextColor: Int = 0, val verifyCodeSendHasDoneInfoTextColor: Int = 0,
    val requestButtonStyle: ButtonStyleSetting = ButtonStyleSetting(), val verifySuccessImage: Int = 0,
    val successAndUseAppButtonStyle: ButtonStyleSetting = ButtonStyleSetting()
) : Parcelable {
    /**
     * Carries two button styles, requestButtonStyle and successAndUseAppButtonStyle, each filled
     * from its own ButtonStyleSetting.Builder.
     */
    class Builder {
        private var s = VerifyCodeStyleSetting()
        fun setBackgroundColor(id: Int) = apply { s = s.copy(backgroundColor = id) }
        fun setTitleTextColor(id: Int) = apply { s = s.copy(titleTextColor = id) }
        fun setEditTextInputInfoTextColor(id: Int) = apply { s = s.copy(editTextInputInfoTextColor = id) }
        fun setEditTextBorderColor(id: Int) = apply { s = s.copy(editTextBorderColor = id) }
        fun setCellphoneTextColor(id: Int) = apply { s = s.copy(cellphoneTextColor = id) }
        fun setResendButtonEnableTextColor(id: Int) = apply { s = s.copy(resendButtonEnableTextColor = id) }
        fun setVerifyCodeDurationTextColor(id: Int) = apply { s = s.copy(verifyCodeDurationTextColor = id) }
        fun setVerifyCodeSendHasDoneInfoTextColor(id: Int) = apply { s = s.copy(verifyCodeSendHasDoneInfoTextColor = id) }
        /**
         * Passing one builder to both button setters gives both buttons equal settings.
         */
        fun setRequestButtonStyleSettingBuilder(b: ButtonStyleSetting.Builder) = apply { s = s.copy(requestButtonStyle = b.build()) }
        fun setVerifySuccessImage(id: Int) = apply { s = s.copy(verifySuccessImage = id) }
        fun setSuccessAndUseAppButtonStyleSettingBuilder(b: ButtonStyleSetting.Builder) = apply { s = s.copy(successAndUseAppButtonStyle = b.build()) }
        /**
         * A nested button that was never set stays a default ButtonStyleSetting and is never null.
         */
        fun build() = s
    }
}
