package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.CatalogItemRecord
import com.example.data.FinanceRepository
import com.example.data.InvoiceRecord

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Saves and deletes catalog items and invoices, and inserts the starter catalog,
 * running each action in the view model scope and publishing progress and feedback messages.
 */
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val userId: String
) : ViewModel() {

    private val _isMutating = MutableStateFlow(false)
    /**
     * Null means there is no message to show; each action replaces the previous message.
     */
    private val _feedback = MutableStateFlow<String?>(null)

    fun saveCatalogItem(item: CatalogItemRecord, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            // A blank id marks a record that has not been stored yet, so it is created; any other
            // id updates the existing item.
            val result = if (item.id.isBlank()) {
                // The created value is mapped to Unit so both branches give the same Result type.
                repository.createCatalogItem(userId, item).map { }
            } else {
                repository.updateCatalogItem(userId, item)
            }
            // The progress flag is cleared before the callbacks, so onSuccess runs with progress
            // already off.
            _isMutating.value = false
            result.onSuccess {
                _feedback.value = "کالا / خدمت در کاتالوگ ذخیره شد."
                onSuccess()
            }.onFailure {
                _feedback.value = "خطا در ذخیره کاتالوگ: ${it.localizedMessage}"
            }
        }
    }

    fun deleteCatalogItem(itemId: String) {
        viewModelScope.launch {
            val result = repository.deleteCatalogItem(userId, itemId)
            result.onSuccess {
                _feedback.value = "آیتم کاتالوگ حذف شد."
            }
        }
    }

    fun insertStarterCatalog() {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.insertStarterCatalog(userId)
            result.onSuccess {
                _feedback.value = "کاتالوگ نمونه کارگاه سیم‌پیچی اضافه شد."
            }.onFailure {
                _feedback.value = "خطا در افزودن کاتالوگ نمونه."
            }
            // The flag is cleared only after feedback is set, whether the insert succeeded or
            // failed.
            _isMutating.value = false
        }
    }

    // --- INVOICE ACTIONS ---
    fun saveInvoice(record: InvoiceRecord, onSuccess: (createdInvoiceId: String) -> Unit = {}) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = if (record.id.isBlank()) {
                repository.createInvoice(userId, record)
            } else {
                // Update yields no id, so the record's own id is passed on, letting onSuccess
                // receive an id for both create and update.
                repository.updateInvoice(userId, record).map { record.id }
            }
            _isMutating.value = false
            // The message is chosen by the id the caller passed in, not by the returned id, so a
            // new invoice reports creation.
            result.onSuccess { id ->
                _feedback.value = if (record.id.isBlank()) "فاکتور ثبت شد." else "فاکتور بروزرسانی شد."
                onSuccess(id)
            }.onFailure {
                _feedback.value = "خطا در ذخیره فاکتور: ${it.localizedMessage}"
            }
        }
    }

    fun deleteInvoice(invoiceId: String) {
        viewModelScope.launch {
            _isMutating.value = true
            val result = repository.deleteInvoice(userId, invoiceId)
            result.onSuccess {
                _feedback.value = "فاکتور حذف شد."
            }.onFailure {
                _feedback.value = "خطا در حذف فاکتور."
            }
            _isMutating.value = false
        }
    }

}
