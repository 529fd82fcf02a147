/*
 * Sends quota use and quota checks to TrialQuotaRepository inside viewModelScope coroutines. It
 * also remembers which OpenIAPFrom source last used quota, so that opening the purchase screen can
 * be logged with that source.
 */
package cmoney.com.boringchan.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.service.AnalyticService
import cmoney.com.boringchan.service.AnalyticService.OpenIAPFrom
import cmoney.com.boringchan.utility.TrialQuotaRepository

import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

class TrialQuotaViewModel : ViewModel(), KoinComponent {

    val trialRepository = TrialQuotaRepository()

    private val _buttonBeforeIAP = MutableLiveData<OpenIAPFrom?>()

    fun analyticServiceLogOpenIAP() {
        // Nothing is logged until a minusQuotaOnce call with a non-null source has finished
        // storing one, and that stored source stays in place for later calls.
        AnalyticService.logOpenIAP(_buttonBeforeIAP.value ?: return)
    }

    fun minusQuotaOnce(from: OpenIAPFrom? = null) {
        viewModelScope.launch {
            trialRepository.minusQuotaOnce()
            // A null source keeps the previously stored value.
            from?.let {
                _buttonBeforeIAP.value = it
            }
        }
    }

    fun getQuotaRemain() {
        viewModelScope.launch {
            trialRepository.checkQuotaRemain()
        }.start()
    }

}
