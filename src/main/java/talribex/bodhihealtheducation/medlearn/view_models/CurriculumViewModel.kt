/*
 * Loads one course's curriculum on the IO dispatcher and posts it to a public LiveData, an empty
 * list standing for any failure.
 */
package talribex.bodhihealtheducation.medlearn.view_models

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import talribex.bodhihealtheducation.medlearn.network.TalribexApiService
import talribex.bodhihealtheducation.medlearn.network.models.Curriculum
import talribex.bodhihealtheducation.medlearn.repositories.CurriculumRepo

class CurriculumViewModel : BaseViewModel() {

    private val repository = CurriculumRepo(TalribexApiService.curriculumApi)
    val curriculumLiveData = MutableLiveData<List<Curriculum.CurriculumItem>>()

    /**
     * Each call starts a new request; whichever finishes last sets the value.
     */
    fun getCurriculum(token: String, courseId: String) {
        load {
            curriculumLiveData.postValue(repository.getCurriculum(token, courseId) ?: listOf())
        }
    }
}

/**
 * NewInstanceFactory creates CurriculumViewModel through its no-argument constructor.
 */
class CurriculumViewModelFactory : ViewModelProvider.NewInstanceFactory()
