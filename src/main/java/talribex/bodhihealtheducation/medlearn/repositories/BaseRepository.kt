/*
 * Shared helper for repositories: safeApiCall runs a suspending Retrofit call and yields its body,
 * or null after logging the cause.
 */
package talribex.bodhihealtheducation.medlearn.repositories

import android.util.Log
import talribex.bodhihealtheducation.medlearn.network.Output
import java.io.IOException
import retrofit2.Response

open class BaseRepository {

    suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>, error: String): T? {
        return when (val result = safeApiOutput(call, error)) {
            is Output.Success -> result.output
            is Output.Error -> {
                Log.d("safeApiCall", "$error: ${result.exception}")
                null
            }
        }
    }

    private suspend fun <T : Any> safeApiOutput(call: suspend () -> Response<T>, error: String): Output<T> {
        return try {
            val response = call.invoke()
            val body = response.body()
            // Success needs both a 2xx code and a body; a 401 becomes an IOException such as
            // "Error fetching courses: HTTP 401".
            if (response.isSuccessful && body != null) Output.Success(body)
            else Output.Error(IOException("$error: HTTP ${response.code()}"))
        } catch (e: Exception) {
            // Exceptions thrown by the call, such as network errors, also end as null for the
            // caller.
            Output.Error(e)
        }
    }
}
