/*
 * Holds the app's shared objects, each built lazily on first use, and answers Hilt's runtime
 * lookups by hand. BaseApplication creates it and hands it out as both the application's and the
 * activities' component. Each fragment injection gets a fresh FragmentGraph, which sets the
 * fragment's view-model factory and host listener. View models requested through Hilt's factory
 * come from ViewModelGraph, which maps each name in viewModelKeys to InjectedFactory. inject()
 * fills the fields of the application, the boot receiver and the distance service.
 */
package dependencies

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.room.Room
import callback.ExitListener
import com.elrero.oneui.OneApp
import com.elrero.oneui.data.local.AppDatabase
import com.elrero.oneui.presentation.feature.dashboard.DashboardFragment
import com.elrero.oneui.presentation.feature.dashboard.DashboardFragmentInjector
import com.elrero.oneui.presentation.feature.dashboard.DashboardInjections
import com.elrero.oneui.presentation.feature.dashboard.DashboardViewModelKeys
import com.elrero.oneui.presentation.feature.exception.ExceptionsFragment
import com.elrero.oneui.presentation.feature.exception.ExceptionsFragmentInjector
import com.elrero.oneui.presentation.feature.exception.ExceptionsInjections
import com.elrero.oneui.presentation.feature.exception.ExceptionsViewModelKeys
import com.elrero.oneui.presentation.feature.setting.SettingFragment
import com.elrero.oneui.presentation.feature.setting.SettingFragmentInjector
import com.elrero.oneui.presentation.feature.setting.SettingViewModelKeys
import com.elrero.oneui.presentation.feature.welcome.WelcomeFragment
import com.elrero.oneui.presentation.feature.welcome.WelcomeFragmentInjector
import com.elrero.oneui.presentation.feature.welcome.WelcomeInjections
import com.elrero.oneui.presentation.feature.welcome.WelcomeViewModelKeys
import com.elrero.oneui.presentation.worker.receiver.BootCompletedReceiver
import com.elrero.oneui.presentation.worker.service.ScreenDistanceService
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import datastore.DataStoreManager
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import listener.WelcomeListener
import ra.RunningRepository
import worker.AppWorkerFactory

/**
 * The app's object graph, written by hand where Hilt's processor would generate it: one instance
 * of each shared object, and the components that Hilt's runtime asks the application, the
 * activities (this same component), the fragments and the view models for.
 */
class AppComponent(val application: Application) : GeneratedComponent,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint {
    val io: CoroutineDispatcher = Dispatchers.IO
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * instance each.
     */
    val dataStoreManager by lazy { DataStoreManager(application) }
    /**
     * Building the Room database does not open the file; that waits for the first query.
     */
    val database by lazy { Room.databaseBuilder(application, AppDatabase::class.java, "app.db").build() }
    val runningRepository by lazy { RunningRepository(database.historyDao()) }
    /**
     * getInstance returns the per-process analytics object for this application.
     */
    val analytics by lazy { FirebaseAnalytics.getInstance(application) }
    val remoteConfig by lazy { FirebaseRemoteConfig.getInstance() }
    val injectedFactory by lazy { InjectedFactory(this) }
    /**
     * First use also creates the DataStore manager and analytics if they are not built yet.
     */
    val appWorkerFactory by lazy { AppWorkerFactory(dataStoreManager, analytics) }

    /** The view models that the fragments' Hilt factory builds through this graph. */
    private val viewModelKeys = setOf(
        DashboardViewModelKeys.viewModelName(),
        ExceptionsViewModelKeys.viewModelName(),
        SettingViewModelKeys.viewModelName(),
        WelcomeViewModelKeys.viewModelName()
    )

    /**
     * An empty set leaves Hilt's default for the fragment context fix unchanged.
     */
    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /** Sets the injected fields of the application, the boot receiver and the distance service. */
    fun inject(target: Any) {
        // Matching is by runtime type, and any other target is ignored without error, so a newly
        // injected class needs its own branch.
        when (target) {
            is OneApp -> target.appWorkerFactory = appWorkerFactory
            is BootCompletedReceiver -> target.dataStoreManager = dataStoreManager
            is ScreenDistanceService -> target.settings = dataStoreManager.settings()
        }
    }

    /**
     * fragment() ignores its argument; every build() makes a fresh FragmentGraph, but all of them
     * share this component's lazy objects.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        override fun fragment(fragment: Fragment): FragmentComponentBuilder = this

        override fun build(): FragmentComponent = FragmentGraph()
    }

    /** Injects each fragment: its view-model factory and, where it has one, its host listener. */
    private inner class FragmentGraph : FragmentComponent, GeneratedComponent,
        DashboardFragmentInjector, ExceptionsFragmentInjector, SettingFragmentInjector,
        WelcomeFragmentInjector, DefaultViewModelFactories.FragmentEntryPoint {
        override fun inject(fragment: DashboardFragment) {
            DashboardInjections.injectFactory(fragment, injectedFactory)
            // The dashboard's host activity must implement ExitListener, or this cast throws
            // ClassCastException.
            fragment.listener = fragment.requireActivity() as ExitListener
        }

        override fun inject(fragment: ExceptionsFragment) {
            // No listener is set here; the exceptions screen only gets its factory.
            ExceptionsInjections.injectFactory(fragment, injectedFactory)
        }

        override fun inject(fragment: SettingFragment) {
            // Sets the factory field directly; this fragment gets no host listener.
            fragment.factory = injectedFactory
        }

        override fun inject(fragment: WelcomeFragment) {
            WelcomeInjections.injectFactory(fragment, injectedFactory)
            // The welcome screen's host must implement WelcomeListener, or the cast throws.
            fragment.listener = fragment.requireActivity() as WelcomeListener
        }

        /**
         * Hands Hilt's default view-model factory the same key set as ViewModelGraph's map, so the
         * names it accepts match the providers it finds. Each call makes a new ViewModelGraph.
         */
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                application, viewModelKeys, ViewModelGraph()
            )
    }

    /** The view-model component: each key's provider builds its view model through InjectedFactory. */
    private inner class ViewModelGraph : ViewModelComponentBuilder, ViewModelComponent,
        GeneratedComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        /**
         * The handle is dropped, so view models built here never receive a SavedStateHandle
         * through this path.
         */
        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = this

        /**
         * The builder and the component are the same object.
         */
        override fun build(): ViewModelComponent = this

        /**
         * Each Provider looks its class up only when that view model is requested. A stale name
         * throws ClassNotFoundException, and a class that is not a ViewModel throws
         * ClassCastException.
         */
        override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
            viewModelKeys.associateWith { name ->
                Provider { injectedFactory.create(Class.forName(name).asSubclass(ViewModel::class.java)) }
            }
    }
}
