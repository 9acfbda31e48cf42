/*
 * Turns the repository's live stream of motor records for one user into UI state: a loading,
 * success or error wrapper, a searched, filtered and sorted list, a dashboard view without
 * delivered jobs, and per-status counts. Every derived flow is built on motorsState, so one
 * upstream collection of observeMotors feeds them all. Each flow is held by stateIn for five
 * seconds after its last collector leaves. Filter and sort inputs are plain MutableStateFlows set
 * by the action methods, and combine recomputes the list when any of them or the data changes.
 * Write actions run in viewModelScope and report their outcome through feedbackMessage.
 */
package com.example.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.JobStatus
import com.example.data.MotorCategory
import com.example.data.MotorRecord
import com.example.data.MotorRepository
import com.example.data.ThemeMode
import com.example.data.WorkshopPreferences
import com.google.firebase.firestore.FirebaseFirestoreException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * currentUserId is passed unchanged to every repository call made here.
 */
class MainViewModel(
    private val repository: MotorRepository,
    private val preferences: WorkshopPreferences,
    private val currentUserId: String
) : ViewModel() {

    // UI Filters/Search States
    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    private val _selectedCategory = MutableStateFlow<MotorCategory?>(null)
    val selectedCategory = _selectedCategory.asStateFlow()

    private val _selectedStatus = MutableStateFlow<JobStatus?>(null)
    val selectedStatus = _selectedStatus.asStateFlow()

    private val _sortOption = MutableStateFlow(MotorSortOption.NEWEST)
    val sortOption = _sortOption.asStateFlow()

    // Preferences state
    val themeMode = preferences.themeMode.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ThemeMode.SYSTEM)
    /**
     * Until the preference flows emit, collectors see these fallbacks: ThemeMode.SYSTEM and a
     * density of 5.0.
     */
    val defaultCurrentDensity = preferences.defaultCurrentDensity.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 5.0f)

    // CRUD operation trackers
    private val _isMutating = MutableStateFlow(false)
    /**
     * True while a create, update, delete or starter-template insert is running; updateJobStatus
     * does not set it.
     */
    val isMutating = _isMutating.asStateFlow()

    private val _feedbackMessage = MutableStateFlow<String?>(null)
    /**
     * Holds the text of the latest write outcome and keeps it until clearFeedback replaces it with
     * null.
     */
    val feedbackMessage = _feedbackMessage.asStateFlow()

    // Raw data UI State
    val motorsState: StateFlow<UiState<List<MotorRecord>>> = repository.observeMotors(currentUserId)
        .map<List<MotorRecord>, UiState<List<MotorRecord>>> { motors ->
            UiState.Success(motors)
        }
        .catch { error ->
            val firestoreError = generateSequence(error) { it.cause }
                .filterIsInstance<FirebaseFirestoreException>()
                .firstOrNull()

            // The cause chain is searched for a FirebaseFirestoreException first. A cancellation
            // with no Firestore error behind it is rethrown so the collecting coroutine still
            // stops. A cancellation that wraps a Firestore error is reported as an error state
            // instead.
            if (firestoreError == null && error is CancellationException) {
                throw error
            }

            // A Firestore exception found anywhere in the chain supplies both the logged error and
            // the shown message. Otherwise the original error does, with a fixed fallback text
            // when it has no localized message.
            val rootError = firestoreError ?: error
            Log.w(TAG, "Error observing motors", rootError)

            // After this emission the upstream has completed, so motorsState keeps this Error
            // value until stateIn restarts the upstream for a new subscriber.
            emit(
                UiState.Error(
                    rootError.localizedMessage ?: "خطا در دریافت اطلاعات از پایگاه داده"
                )
            )
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    // Combined filtered, sorted motors list
    val filteredMotors: StateFlow<List<MotorRecord>> = combine(
        motorsState,
        _searchQuery,
        _selectedCategory,
        _selectedStatus,
        _sortOption
    ) { state, query, category, status, sort ->
        val list = (state as? UiState.Success)?.data ?: emptyList()
        
        // Apply Search and Filters
        val filtered = list.filter { record ->
            val categoryMatch = category == null || record.categoryEnum == category
            val statusMatch = status == null || record.statusEnum == status
            
            // A query that is empty or only whitespace matches every record; otherwise the
            // trimmed, lower-cased query is looked for as a substring of each field.
            val searchMatch = if (query.trim().isBlank()) {
                true
            } else {
                val q = query.trim().lowercase()
                // Numeric fields are matched through their toString form, so a query of "36" finds
                // a slotCount of 36 and also any power value whose text contains 36.
                record.title.lowercase().contains(q) ||
                record.brandModel.lowercase().contains(q) ||
                record.customerName.lowercase().contains(q) ||
                record.mainWireSpec.lowercase().contains(q) ||
                record.auxWireSpec.lowercase().contains(q) ||
                record.specialSubType.lowercase().contains(q) ||
                record.upperBearing.lowercase().contains(q) ||
                record.mechanicalSeal.lowercase().contains(q) ||
                record.slotCount.toString().contains(q) ||
                record.powerHp.toString().contains(q) ||
                record.powerKw.toString().contains(q)
            }
            
            // A record is kept only when all three tests pass; a null category or status applies
            // no filter on that field.
            categoryMatch && statusMatch && searchMatch
        }

        // Apply Sorting
        when (sort) {
            // Keeps the order the repository emitted; no sort is applied here.
            MotorSortOption.NEWEST -> filtered
            // Lower rank sorts first, and sortedBy is stable, so ties keep repository order.
            // IN_PROGRESS and VARNISH_BAKE (0) come before RECEIVED (1), then READY and FINAL_TEST
            // (2), and DELIVERED (3) comes last. The when has no else branch, so any new JobStatus
            // constant needs a rank here before this compiles.
            MotorSortOption.STATUS_PRIORITY -> filtered.sortedBy { it.statusEnum.let { stat ->
                when(stat) {
                    JobStatus.IN_PROGRESS -> 0
                    JobStatus.VARNISH_BAKE -> 0
                    JobStatus.RECEIVED -> 1
                    JobStatus.READY -> 2
                    JobStatus.FINAL_TEST -> 2
                    JobStatus.DELIVERED -> 3
                }
            }}
            // Both power sorts compare powerKw only; powerHp does not affect the order.
            MotorSortOption.POWER_DESC -> filtered.sortedByDescending { it.powerKw }
            MotorSortOption.POWER_ASC -> filtered.sortedBy { it.powerKw }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Real-time Dashboard insights (excluding delivered status)
    val activeDashboardMotorsState: StateFlow<UiState<List<MotorRecord>>> = motorsState
        .map<UiState<List<MotorRecord>>, UiState<List<MotorRecord>>> { state ->
            when (state) {
                is UiState.Success<List<MotorRecord>> ->
                    UiState.Success(state.data.filter { it.statusEnum != JobStatus.DELIVERED })

                is UiState.Loading -> UiState.Loading
                is UiState.Error -> state
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Loading)

    val dashboardStats: StateFlow<DashboardStats> = motorsState
        .map { state ->
            val all = (state as? UiState.Success)?.data ?: emptyList()
            // Delivered jobs are left out of every count except deliveredArchivedCount, which is taken
            // from the full list.
            val activeList = all.filter { it.statusEnum != JobStatus.DELIVERED }

            // totalMotors counts active jobs only; with 10 records of which 3 are delivered it is
            // 7, and deliveredArchivedCount is 3.
            DashboardStats(
                totalMotors = activeList.size,
                receivedCount = activeList.count { it.statusEnum == JobStatus.RECEIVED },
                inProgressCount = activeList.count {
                    // Varnish baking counts as in progress and final test counts as ready, the
                    // same groupings that STATUS_PRIORITY gives equal rank.
                    it.statusEnum == JobStatus.IN_PROGRESS || it.statusEnum == JobStatus.VARNISH_BAKE
                },
                readyCount = activeList.count {
                    it.statusEnum == JobStatus.READY || it.statusEnum == JobStatus.FINAL_TEST
                },
                pumpsCount = activeList.count { it.categoryEnum.isPump },
                deliveredArchivedCount = all.count { it.statusEnum == JobStatus.DELIVERED }
            )
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), DashboardStats())

    // Actions
    fun updateSearchQuery(query: String) {
        // Stores the raw text; trimming and lower-casing happen in filteredMotors, so the search
        // field keeps exactly what was typed.
        _searchQuery.value = query
    }

    fun selectCategory(category: MotorCategory?) {
        _selectedCategory.value = category
    }

    fun selectStatus(status: JobStatus?) {
        _selectedStatus.value = status
    }

    fun selectSortOption(option: MotorSortOption) {
        _sortOption.value = option
    }

    fun setThemeMode(mode: ThemeMode) {
        // The write runs asynchronously; themeMode changes only when preferences.themeMode emits
        // the new value.
        viewModelScope.launch {
            preferences.setThemeMode(mode)
        }
    }

    fun setDefaultCurrentDensity(density: Float) {
        viewModelScope.launch {
            preferences.setDefaultCurrentDensity(density)
        }
    }

    /**
     * A blank id marks a new record, which is created, and onSuccess receives the id the
     * repository returns. Otherwise the record is updated and onSuccess receives its own id. The
     * callback runs only on success, after isMutating is reset.
     */
    fun saveMotor(record: MotorRecord, onSuccess: (String) -> Unit) {
        viewModelScope.launch {
            _isMutating.value = true
            if (record.id.isBlank()) {
                val res = repository.createMotor(currentUserId, record)
                // Reset before the result is inspected, so a returned success or failure both
                // leave isMutating false.
                _isMutating.value = false
                res.onSuccess { id ->
                    _feedbackMessage.value = "مشخصات سیم‌پیچی با موفقیت ثبت شد."
                    onSuccess(id)
                }.onFailure { e ->
                    _feedbackMessage.value = e.localizedMessage ?: "خطا در ثبت مشخصات."
                }
            } else {
                val res = repository.updateMotor(currentUserId, record)
                _isMutating.value = false
                res.onSuccess {
                    _feedbackMessage.value = "تغییرات با موفقیت ذخیره شد."
                    onSuccess(record.id)
                }.onFailure { e ->
                    _feedbackMessage.value = e.localizedMessage ?: "خطا در بروزرسانی مشخصات."
                }
            }
        }
    }

    /**
     * The outcome is reported only through feedbackMessage; the success text embeds
     * status.labelFa.
     */
    fun updateJobStatus(motorId: String, status: JobStatus) {
        viewModelScope.launch {
            val res = repository.updateJobStatus(currentUserId, motorId, status)
            res.onSuccess {
                _feedbackMessage.value = "وضعیت به «${status.labelFa}» تغییر یافت."
            }.onFailure { e ->
                _feedbackMessage.value = e.localizedMessage ?: "خطا در تغییر وضعیت."
            }
        }
    }

    /**
     * onSuccess runs only after a successful delete, once isMutating is back to false.
     */
    fun deleteMotor(motorId: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isMutating.value = true
            val res = repository.deleteMotor(currentUserId, motorId)
            _isMutating.value = false
            res.onSuccess {
                _feedbackMessage.value = "رکورد حذف شد."
                onSuccess()
            }.onFailure { e ->
                _feedbackMessage.value = e.localizedMessage ?: "خطا در حذف رکورد."
            }
        }
    }

    /**
     * Seeding is left to insertStarterGuideRecords. On success a fixed message is set; on failure
     * the error's text is used, or a fixed fallback.
     */
    fun insertStarterTemplates() {
        viewModelScope.launch {
            _isMutating.value = true
            val res = repository.insertStarterGuideRecords(currentUserId)
            _isMutating.value = false
            res.onSuccess {
                _feedbackMessage.value = "۳ نمونه استاندارد کارگاهی (تک‌فاز، سه‌فاز و شناور) اضافه شد."
            }.onFailure { e ->
                _feedbackMessage.value = e.localizedMessage ?: "خطا در افزودن نمونه‌ها."
            }
        }
    }

    /**
     * Because a StateFlow ignores a value equal to its current one, resetting to null lets the
     * same message be shown again by a later action.
     */
    fun clearFeedback() {
        _feedbackMessage.value = null
    }

    /**
     * TAG is used only for the warning logged when the motor stream fails.
     */
    private companion object {
        const val TAG = "MainViewModel"
    }
}
