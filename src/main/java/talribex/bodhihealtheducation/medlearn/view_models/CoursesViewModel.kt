/*
 * Loads the course catalogue off the main thread and exposes it as read-only LiveData.
 */
package talribex.bodhihealtheducation.medlearn.view_models

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.network.models.Courses
import talribex.bodhihealtheducation.medlearn.repositories.CourseRepo

class CoursesViewModel : BaseViewModel() {

    private val repository = CourseRepo(TalribexApiService.coursesApi)
    private val coursesLiveData = MutableLiveData<List<Courses.CoursesItem>>()

    fun getCourses(token: String) {
        load {
            // A failed fetch posts an empty list, which CourseListActivity reads as an expired
            // session.
            coursesLiveData.postValue(repository.getCourses(token) ?: listOf())
        }
    }

    fun getCoursesLiveData(): LiveData<List<Courses.CoursesItem>> = coursesLiveData
}

/**
 * Creates view models through their no-argument constructors.
 */
class CourseViewModelFactory : ViewModelProvider.NewInstanceFactory()
