/*
 * Holds ws_end_point, email, otp and new_password as mutable strings, each starting empty.
 */
package talribex.bodhihealtheducation.medlearn.network.models

data class ForgotPasswordRequest(
    var ws_end_point: String = "",
    var email: String = "",
    var otp: String = "",
    var new_password: String = ""
)
