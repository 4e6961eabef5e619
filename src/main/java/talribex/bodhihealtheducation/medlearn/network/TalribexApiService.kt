/*
 * Builds one OkHttp client with a disk cache and a cache-control interceptor. It then builds a
 * Retrofit instance on that client, with Moshi JSON conversion and a coroutine call adapter, and
 * creates each API interface from it. Properties initialize in declaration order when the object
 * is first accessed, so the cache, Moshi and client must stay above the API fields that use them.
 * The application context must be ready by then, because both the cache directory and the
 * connectivity check read it.
 */
package talribex.bodhihealtheducation.medlearn.network

import talribex.bodhihealtheducation.medlearn.utils.MyApp
import talribex.bodhihealtheducation.medlearn.utils.Tools
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object TalribexApiService {

    private val timeout: Long = 10000
    /**
     * This is 5 * 1024 * 1024 = 5,242,880 bytes, the limit past which OkHttp evicts older cache
     * entries.
     */
    val cacheSize: Long = 5L * 1024 * 1024 // 5mb
    val myCache =
        Cache(MyApp.applicationContext().cacheDir, cacheSize)
    val interceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }
    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * callTimeout caps the whole call at two minutes, while the other three limit each connect,
     * read or write step.
     */
    private val apiClient: OkHttpClient = OkHttpClient().newBuilder()
        .cache(myCache)
        .callTimeout(2, TimeUnit.MINUTES)
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        // Short-lived cache when online, up to a week of stale cache when offline
        .addInterceptor(object : Interceptor {
            // Overrides each request's Cache-Control header. When online, a cached reply up to 15
            // seconds old is reused. When offline, only the cache is used, and entries up to
            // 604,800 seconds past expiry are accepted; OkHttp answers with 504 if none is stored.
            override fun intercept(chain: Interceptor.Chain): Response {
                var request = chain.request()
                request = if (Tools.isInternetAvailable(MyApp.applicationContext()))
                    request.newBuilder().header(
                        "Cache-Control",
                        "public, max-age=" + 15
                    ).build()
                else
                    request.newBuilder().header(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7
                    ).build()
                return chain.proceed(request)
            }
        })
        .build()


    /**
     * The getter builds a new Retrofit on every read, and each API field below reads it once.
     */
    val retrofit: Retrofit
        get() = Retrofit.Builder()
            .client(apiClient)
            .baseUrl(Tools.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

    val loginApi: LoginApiInterface =
        retrofit.create(LoginApiInterface::class.java)

    val forgotPasswordAPI: ForgotPasswordApiInterface =
        retrofit.create(ForgotPasswordApiInterface::class.java)

    val coursesApi: CoursesApiInterface =
        retrofit.create(CoursesApiInterface::class.java)

    val myCoursesApi: MyCoursesApiInterface =
        retrofit.create(MyCoursesApiInterface::class.java)

    val curriculumApi: CurriculumApiInterface =
        retrofit.create(CurriculumApiInterface::class.java)

    val markCompletionApi: MarkCompletionApiInterface =
        retrofit.create(MarkCompletionApiInterface::class.java)

    val appVersionCheckApi: AppVersionCheckApiInterface =
        retrofit.create(AppVersionCheckApiInterface::class.java)

}
