/*
 * Gives ViewModelProvider the app's view models. Each one is built fresh, with constructor
 * arguments taken from the AppComponent this factory was given. The with block lets every branch
 * name the component's members directly.
 */
package dependencies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elrero.oneui.presentation.NoticeViewModel
import com.elrero.oneui.presentation.base.OneUIViewModel
import com.elrero.oneui.presentation.feature.dashboard.DashboardViewModel
import com.elrero.oneui.presentation.feature.setting.SettingViewModel
import com.elrero.oneui.presentation.feature.welcome.WelcomeViewModel

/**
 * Builds every view model with its constructor arguments from the app's graph.
 */
class InjectedFactory(private val component: AppComponent) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = with(component) {
        // Matches the exact Class, so a subclass of a listed view model is not built here and
        // throws instead. The unchecked cast to T holds because every branch builds the class it
        // matched.
        when (modelClass) {
            OneUIViewModel::class.java -> OneUIViewModel(application, dataStoreManager, analytics)
            NoticeViewModel::class.java -> NoticeViewModel(application, io, dataStoreManager)
            WelcomeViewModel::class.java ->
                WelcomeViewModel(application, dataStoreManager, remoteConfig, runningRepository, io)
            DashboardViewModel::class.java -> DashboardViewModel(application, io, dataStoreManager)
            SettingViewModel::class.java -> SettingViewModel()
            else -> throw IllegalArgumentException("Unknown view model $modelClass")
        } as T
    }
}
