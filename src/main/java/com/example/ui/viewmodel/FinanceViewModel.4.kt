package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CustomerRecord
import com.example.data.FinanceRepository
import com.example.domain.PersianDateUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Part 4 of 10 of the FinanceViewModel class: saving, deleting and importing customers in batches.
// Declared in another part: recordCustomerPayment, whose last two parameters default to ""
// and to an empty callback.
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val userId: String
) : ViewModel() {

    private val _isMutating = MutableStateFlow(false)
    private val _feedback = MutableStateFlow<String?>(null)

    // Customer Operations
    fun saveCustomer(customer: CustomerRecord, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isMutating.value = true
            // A blank id means the record has not been stored yet, so it is created; any other id
            // updates the existing record.
            val result = if (customer.id.isBlank()) {
                repository.createCustomer(userId, customer)
            } else {
                repository.updateCustomer(userId, customer)
            }
            // Cleared before the result is inspected, so the flag drops on both success and
            // failure.
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "اطلاعات مشتری ثابت ذخیره شد."
                onSuccess()
            }.onFailure { e ->
                _feedback.value = "خطا در ذخیره مشتری: ${e.localizedMessage}"
            }
        }
    }

    fun deleteCustomer(customerId: String) {
        viewModelScope.launch {
            val result = repository.deleteCustomer(userId, customerId)
            // A failed delete sets no feedback, so the previous message stays in place.
            result.onSuccess {
                _feedback.value = "مشتری ثابت حذف شد."
            }
        }
    }

    fun importCustomersBatch(drafts: List<CustomerRecord>) {
        // An empty list returns at once, leaving the mutating flag and feedback untouched.
        if (drafts.isEmpty()) return
        viewModelScope.launch {
            _isMutating.value = true
            var addedCount = 0
            // Drafts are created one at a time; a failure is only left out of the count and does
            // not stop the rest.
            for (draft in drafts) {
                val result = repository.createCustomer(userId, draft)
                if (result.isSuccess) {
                    addedCount++
                }
            }
            _isMutating.value = false
            // A partial import still reports success with the count, e.g. 3 of 5 saved shows 3 in
            // Persian digits.
            _feedback.value = if (addedCount > 0) {
                PersianDateUtil.toPersianDigits(addedCount.toString()) + " مشتری جدید از فاکتورها و الکتروموتورها اضافه شد."
            } else {
                "خطا در ثبت مشتریان جدید."
            }
        }
    }
}
