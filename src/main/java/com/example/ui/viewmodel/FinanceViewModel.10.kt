package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ConductorType
import com.example.data.FinanceRepository
import com.example.data.WireSpoolRecord
import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// This file holds one part of FinanceViewModel: the wire spool actions (consume, delete,
// deduct for a motor, insert starters) and the shortage purchase list text.
// Members used here that are declared in other parts of the class:
//   val wireSpoolsList: StateFlow<List<WireSpoolRecord>>
//   val wireShortageSpools: StateFlow<List<WireSpoolRecord>>
class FinanceViewModel(
    private val repository: FinanceRepository,
    private val userId: String
) : ViewModel() {

    private val _isMutating = MutableStateFlow(false)
    private val _feedback = MutableStateFlow<String?>(null)

    /** Deducts a manually entered amount from a spool; anything beyond the remaining stock is recorded as a deficit. */
    fun consumeWireSpoolManual(spool: WireSpoolRecord, usedGrams: Long) {
        // A zero or negative amount returns without a write and leaves no feedback message.
        if (usedGrams <= 0L) return

        // Remaining stock is clamped at zero so it never goes negative; the shortfall is carried
        // by deficitGrams instead.
        val newRemaining = (spool.remainingGrams - usedGrams).coerceAtLeast(0L)
        // Only the part of usedGrams that the stock cannot cover is added to the deficit. With
        // 1500g remaining and 2000g used, remaining becomes 0 and the deficit grows by 500; with
        // 2000g remaining and 1500g used, the overflow is 0 and the deficit is unchanged.
        val overflow = (usedGrams - spool.remainingGrams).coerceAtLeast(0L)
        
        val updated = spool.copy(
            remainingGrams = newRemaining,
            deficitGrams = spool.deficitGrams + overflow
        )
        
        viewModelScope.launch {
            repository.updateWireSpool(userId, updated).onSuccess {
                val diamStr = WindingCalculator.formatMm(spool.wireDiameterMm)
                _feedback.value = if (overflow > 0) {
                    "سیم ${diamStr}mm کسر شد (کسری فعلی: ${updated.deficitGrams}g)."
                } else {
                    "از سیم ${diamStr}mm مقدار ${usedGrams}g کسر شد."
                }
            }.onFailure {
                _feedback.value = "خطا در کسر موجودی سیم: ${it.localizedMessage}"
            }
        }
    }

    /** Deletes a wire spool from inventory */
    fun deleteWireSpool(spoolId: String) {
        viewModelScope.launch {
            repository.deleteWireSpool(userId, spoolId).onSuccess {
                _feedback.value = "قرقره از لیست انبار حذف شد."
            }.onFailure {
                _feedback.value = "خطا در حذف قرقره: ${it.localizedMessage}"
            }
        }
    }

    /** Deducts the wire used for a motor's main and auxiliary windings from spool stock */
    fun deductWireForMotor(
        conductorType: ConductorType,
        mainWireSpec: String,
        mainWeightGrams: Long,
        auxWireSpec: String = "",
        auxWeightGrams: Long = 0L
    ) {
        // The repository is called when either weight is positive, so a motor with only an
        // auxiliary winding is still deducted.
        if (mainWeightGrams <= 0L && auxWeightGrams <= 0L) return
        viewModelScope.launch {
            repository.deductWireForMotor(
                userId,
                conductorType,
                mainWireSpec,
                mainWeightGrams,
                auxWireSpec,
                auxWeightGrams
            ).onSuccess { logs ->
                if (logs.isNotEmpty()) {
                    _feedback.value = "بروزرسانی انبار سیم: ${logs.joinToString(" | ")}"
                }
            }.onFailure {
                _feedback.value = "خطا در کسر خودکار انبار سیم: ${it.localizedMessage}"
            }
        }
    }

    /** Adds a set of commonly used wire sizes to inventory, skipping sizes that already exist */
    fun insertStarterWireSpools() {
        viewModelScope.launch {
            _isMutating.value = true
            // The check uses the list as it is at launch and that list is never refreshed in the
            // loop, so two quick calls can both add the same sizes.
            val currentSpools = wireSpoolsList.value
            val defaults = listOf(
                WireSpoolRecord(wireDiameterMm = 0.55, conductorType = "COPPER", remainingGrams = 5500L, minStockGrams = 2000L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.70, conductorType = "COPPER", remainingGrams = 7000L, minStockGrams = 2500L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.85, conductorType = "COPPER", remainingGrams = 1500L, minStockGrams = 3000L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 1.00, conductorType = "COPPER", remainingGrams = 9000L, minStockGrams = 3000L, spoolCount = 2),
                WireSpoolRecord(wireDiameterMm = 1.20, conductorType = "COPPER", remainingGrams = 4200L, minStockGrams = 2500L, spoolCount = 1),
                WireSpoolRecord(wireDiameterMm = 0.90, conductorType = "ALUMINUM", remainingGrams = 3500L, minStockGrams = 2000L, spoolCount = 1)
            )

            var addedCount = 0
            for (spool in defaults) {
                // Same conductor and a diameter within 0.015 mm counts as already stocked
                val alreadyExists = currentSpools.any { 
                    // Values 0.015 apart in either direction count as a match, so a stored 0.56 or
                    // 0.54 blocks the 0.55 default and a stored 0.86 blocks 0.85.
                    it.conductorEnum == spool.conductorEnum && abs(it.wireDiameterMm - spool.wireDiameterMm) <= 0.015
                }
                if (!alreadyExists) {
                    // The result of createWireSpool is never checked, so a failed insert is still
                    // counted in addedCount and reported as added.
                    repository.createWireSpool(userId, spool)
                    addedCount++
                }
            }
            // This reset is reached only if no call in the loop throws.
            _isMutating.value = false
            _feedback.value = if (addedCount > 0) {
                PersianDateUtil.toPersianDigits(addedCount.toString()) + " قرقره استاندارد کارگاهی به انبار سیم اضافه شد."
            } else {
                "سایزهای پرمصرف هم‌اکنون در انبار سیم وجود دارند."
            }
        }
    }

    /** Produces pure printable text description of purchasing shortages */
    fun buildShortagePurchaseListText(shopName: String = "کارگاه سیم‌پیچی نمونه"): String {
        val shortages = wireShortageSpools.value
        if (shortages.isEmpty()) return "موجودی تمامی قرقره‌های سیم لاکی کارگاه تکمیل است."

        return buildString {
            // A blank shopName falls back to a short default so the heading is never left empty.
            appendLine("لیست خرید و کسری سیم لاکی — ${shopName.ifBlank { "نمونه" }}")
            appendLine("تاریخ: ${PersianDateUtil.formatShamsiDate(Date())}")
            appendLine("------------------------")
            shortages.forEachIndexed { index, spool ->
                val diamFa = WindingCalculator.formatMm(spool.wireDiameterMm)
                // recommendedRestockGrams is shown in kilograms with one decimal, e.g. 3500g
                // prints as 3.5kg.
                val buyKgFa = WindingCalculator.formatOneDec(spool.recommendedRestockGrams / 1000.0)
                val remainingKgFa = WindingCalculator.formatOneDec(spool.remainingGrams / 1000.0)
                // The fixed deficit is shown only when there is one, so spools without it get no
                // suffix.
                val deficitLabelFa = if (spool.deficitGrams > 0L) " (کسری قطعی: ${spool.deficitGrams}g)" else ""
                // Items are numbered from 1, in the same order as wireShortageSpools.
                appendLine("${index + 1}. سیم ${spool.conductorEnum.labelFa} ${diamFa}mm | موجود: ${remainingKgFa}kg | پیشنهاد خرید: ${buyKgFa}kg$deficitLabelFa")
            }
        }.trim()
    }
}
