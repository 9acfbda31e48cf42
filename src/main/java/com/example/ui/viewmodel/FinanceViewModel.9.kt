package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ConductorType
import com.example.data.FinanceRepository
import com.example.data.WireSpoolRecord
import com.example.data.WorkshopPreferences
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FinanceViewModel(
    private val repository: FinanceRepository,
    private val preferences: WorkshopPreferences,
    private val userId: String
) : ViewModel() {

    // ── Loading/feedback/backup state ──────────────────────────────────
    private val _isMutating = MutableStateFlow(false)
    private val _isSyncingBackup = MutableStateFlow(false)
    private val _feedback = MutableStateFlow<String?>(null)
    private val _wireSearchQuery = MutableStateFlow("")
    private val _wireFilterConductor = MutableStateFlow<ConductorType?>(null)
    private val _wireOnlyShortage = MutableStateFlow(false)
    // ── Backup configuration launches ──────────────────────────────────
    fun updateBackupConfig(autoEnabled: Boolean, intervalHours: Int) {
        viewModelScope.launch {
            preferences.setBackupConfig(autoEnabled, intervalHours)
        }
    }

    fun backupNowToCloud(silent: Boolean = false) {
        // A second backup or restore while one is running is dropped, not queued. The same flag
        // guards both operations, so they never overlap.
        if (_isSyncingBackup.value) return
        viewModelScope.launch {
            _isSyncingBackup.value = true
            val result = repository.backupAllToCloud(userId)
            // The flag is cleared before the result is handled, so it is reset on failure as well
            // as on success.
            _isSyncingBackup.value = false
            result.onSuccess { count ->
                preferences.setLastCloudBackupEpochMs(System.currentTimeMillis())
                // Silent backups still record the backup time on success; they only skip the user
                // message, including on failure.
                if (!silent) {
                    _feedback.value = if (count > 0) {
                        "پشتیبان‌گیری ابری انجام شد ($count تغییر همگام‌سازی شد)."
                    } else {
                        "تمامی داده‌ها هم‌اکنون در فضای ابری ذخیره و به‌روز هستند."
                    }
                }
            }
            result.onFailure { e ->
                if (!silent) {
                    _feedback.value = "پشتیبان‌گیری ابری ناموفق بود (داده روی گوشی محفوظ است): ${e.localizedMessage}"
                }
            }
        }
    }

    fun restoreFromCloud() {
        if (_isSyncingBackup.value) return
        viewModelScope.launch {
            _isSyncingBackup.value = true
            val result = repository.restoreAllFromCloud(userId)
            _isSyncingBackup.value = false
            result.onSuccess { total ->
                preferences.setLastCloudBackupEpochMs(System.currentTimeMillis())
                _feedback.value = "بازیابی اطلاعات از فضای ابری انجام شد (${PersianDateUtil.toPersianDigits(total.toString())} پرونده و سند)."
            }
            result.onFailure { e ->
                _feedback.value = "خطا در بازیابی از فضای ابری: ${e.localizedMessage}"
            }
        }
    }

    // ── Wire spools launches ──────────────────────────────────────────
    fun updateWireSearch(query: String) {
        _wireSearchQuery.value = query
    }

    fun selectWireConductorFilter(conductor: ConductorType?) {
        _wireFilterConductor.value = conductor
    }

    fun setWireOnlyShortage(onlyShortage: Boolean) {
        _wireOnlyShortage.value = onlyShortage
    }

    fun saveWireSpool(spool: WireSpoolRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            // A blank id means the spool is new. The create result is mapped to Unit so both
            // branches share one result type.
            val result = if (spool.id.isBlank()) {
                repository.createWireSpool(userId, spool).map { }
            } else {
                repository.updateWireSpool(userId, spool)
            }
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "قرقره سیم ${WindingCalculator.formatMm(spool.wireDiameterMm)}mm در انبار ذخیره شد."
                onSuccess()
            }
            result.onFailure { e ->
                _feedback.value = "خطا در ذخیره قرقره سیم: ${e.localizedMessage}"
            }
        }
    }

    fun restockWireSpool(spool: WireSpoolRecord, addGrams: Long) {
        // Zero or negative amounts are ignored without any feedback, so stock can never drop
        // through this path.
        if (addGrams <= 0) return
        // Deficit utilization: first use added amount to pay down deficit, excess goes to remaining
        val deficitDeduction = minOf(spool.deficitGrams, addGrams)
        val finalRemaining = (addGrams - deficitDeduction).coerceAtLeast(0L)
        val newDeficit = (spool.deficitGrams - deficitDeduction).coerceAtLeast(0L)
        // The stock total is clamped to between 0 and 200,000,000 grams, so a large restock cannot
        // push it past that ceiling.
        val actualRemaining = (spool.remainingGrams + finalRemaining).coerceIn(0L, 200_000_000L)

        val updated = spool.copy(
            remainingGrams = actualRemaining,
            deficitGrams = newDeficit,
            spoolCount = if (spool.spoolCount == 0 && finalRemaining > 0) 1 else spool.spoolCount
        )
        viewModelScope.launch {
            val result = repository.updateWireSpool(userId, updated)

            // The message reports the full amount added, even when part of it only paid down the
            // deficit.
            result.onSuccess {
                _feedback.value = "به موجودی سیم ${WindingCalculator.formatMm(spool.wireDiameterMm)}mm مقدار +${WindingCalculator.formatOneDec(addGrams / 1000.0)}kg اضافه شد."
            }
            result.onFailure { e ->
                _feedback.value = "خطا در شارژ انبار سیم: ${e.localizedMessage}"
            }
        }
    }
}
