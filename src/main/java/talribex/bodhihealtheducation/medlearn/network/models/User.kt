/*
 * Response model with a single integer, exist, defaulting to 0.
 */
package talribex.bodhihealtheducation.medlearn.network.models

data class User(
    val exist: Int = 0
)
