package com.privira.dramakoreasubtitleindonesia.Model

/**
 * status stays false unless set. Every other field may be missing.
 */
class LoginResponse {
    var status: Boolean = false
    var message: String? = null
    var token: String? = null
    var email: String? = null
    var name: String? = null
    var image: String? = null
}
