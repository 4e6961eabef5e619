/*
 * A sealed result that holds either a non-null value or an exception.
 */
package talribex.bodhihealtheducation.medlearn.network

sealed class Output<out T> {

    data class Success<out T : Any>(val output: T): Output<T>()

    data class Error(val exception: Exception): Output<Nothing>()
}
