package th.co.mirilix.woc.z_service

import android.os.Handler
import android.os.Looper

import com.norlerex.woc.z_service.iService

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class APIService {

    /**
     * With the JVM system property woc.server (e.g. "http://127.0.0.1:8123") set, every request,
     * relative or absolute, goes to that scheme, host and port with its path and query kept.
     */
    fun createService(): iService? {
        val client = OkHttpClient.Builder()
        val server = System.getProperty("woc.server")?.let { HttpUrl.get(it) }
        if (server != null) {
            client.addInterceptor { chain ->
                val url = chain.request().url().newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client.build())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(iService::class.java)
    }

    companion object {
        const val BASE_URL = "https://www.magazine-host.example/api/magazine/"
    }
}
