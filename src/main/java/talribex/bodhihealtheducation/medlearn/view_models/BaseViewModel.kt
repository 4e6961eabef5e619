/*
 * Runs view-model work on the IO dispatcher, cancelled when the ViewModel is cleared, so results
 * must reach LiveData through postValue.
 */
package talribex.bodhihealtheducation.medlearn.view_models

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {

    private val scope = CoroutineScope(Job() + Dispatchers.IO)

    protected fun load(block: suspend () -> Unit) {
        scope.launch { block() }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
