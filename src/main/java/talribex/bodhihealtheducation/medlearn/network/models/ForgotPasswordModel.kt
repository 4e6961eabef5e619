/*
 * Pairs an Insert and a User, each defaulting to a fresh instance.
 */
package talribex.bodhihealtheducation.medlearn.network.models

data class ForgotPasswordModel(
    val insert: Insert = Insert(),
    val user: User = User()
)
