/*
 * Provides the component's objects, all built around the App passed to the constructor.
 */
package com.lanmenia.app.app

import com.lanmenia.app.analytics.trackers.LoginAnalytics
import dagger.Module
import dagger.Provides
import gr.onlinegps.R
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class AppModule(private val app: App) {

    /** Talks to the app's server, at the address of the setting R.string.server_url. */
    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(app.getString(R.string.server_url))
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Singleton scope: one LoginManager for the component's whole lifetime.
     */
    @Provides
    @Singleton
    fun provideLoginManager(): LoginManager = LoginManager(app)

    /**
     * Unscoped: each injection gets a new LoginAnalytics, which holds only the app.
     */
    @Provides
    fun provideLoginAnalytics(): LoginAnalytics = LoginAnalytics(app)
}
