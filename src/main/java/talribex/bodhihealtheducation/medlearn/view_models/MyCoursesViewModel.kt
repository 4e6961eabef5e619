/*
 * Loads the user's course list and keeps only entries whose status is 1, posting an empty list
 * when the request fails.
 */
package talribex.bodhihealtheducation.medlearn.view_models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.network.models.MyCourses
import talribex.bodhihealtheducation.medlearn.repositories.MyCourseRepo

class MyCoursesViewModel : BaseViewModel() {

    private val repository = MyCourseRepo(TalribexApiService.myCoursesApi)
    val myCoursesLiveData = MutableLiveData<MutableList<MyCourses.MyCoursesItem>>()

    fun getMyCourses(token: String) {
        load {
            // Statuses 1, 0, 1 leave two courses.
            myCoursesLiveData.postValue(repository.getMyCourses(token)?.filter { it.status == 1 }?.toMutableList() ?: mutableListOf())
        }
    }
}

/**
 * Creates the view model with its no-argument constructor.
 */
class MyCourseViewModelFactory : ViewModelProvider.NewInstanceFactory()
