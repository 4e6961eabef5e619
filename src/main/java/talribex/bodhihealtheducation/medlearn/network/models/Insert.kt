/*
 * Immutable record of creation_time, email, otp and userid, all strings that default to empty.
 */
package talribex.bodhihealtheducation.medlearn.network.models

data class Insert(
    val creation_time: String = "",
    val email: String = "",
    val otp: String = "",
    val userid: String = ""
)
