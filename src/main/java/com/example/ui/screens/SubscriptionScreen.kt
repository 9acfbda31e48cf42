package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.data.BillingCycle
import com.example.data.PaymentRequestStatus
import com.example.data.PlanTier
import com.example.domain.PersianDateUtil
import com.example.ui.components.LtrMonoText
import com.example.ui.theme.amberWarning
import com.example.ui.theme.emeraldSuccess
import com.example.ui.theme.roseError
import com.example.ui.viewmodel.CommercialViewModel
import java.util.Date

/**
 * The user's subscription: the plan and its expiry as the entitlement reads them, the prices and
 * the workshop's card from the sales config, a card-to-card payment request, activation with a
 * code, and the user's earlier requests. Every check stays in the view model and the repository.
 */
@Composable
fun SubscriptionScreen(viewModel: CommercialViewModel, onOpenAppUpdate: () -> Unit) {
    val entitlement by viewModel.entitlement.collectAsStateWithLifecycle()
    val salesConfig by viewModel.salesConfig.collectAsStateWithLifecycle()
    val requests by viewModel.userPaymentRequests.collectAsStateWithLifecycle()
    val isBusy by viewModel.isBusy.collectAsStateWithLifecycle()
    var tier by rememberSaveable { mutableStateOf(PlanTier.PRO) }
    var cycle by rememberSaveable { mutableStateOf(BillingCycle.M12) }
    var referralCode by rememberSaveable { mutableStateOf("") }
    var payerName by rememberSaveable { mutableStateOf("") }
    var cardLast4 by rememberSaveable { mutableStateOf("") }
    var trackingCode by rememberSaveable { mutableStateOf("") }
    var transferNote by rememberSaveable { mutableStateOf("") }
    var activationCode by rememberSaveable { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            SectionCard {
                Text(
                    entitlement.badgeLabelFa,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = when {
                        entitlement.isSuspended -> roseError
                        entitlement.isExpired -> amberWarning
                        else -> emeraldSuccess
                    },
                )
                Text(entitlement.bannerSubtitleFa, style = MaterialTheme.typography.bodySmall)
                Text("پلن فعلی: ${entitlement.planTier.labelFa}", style = MaterialTheme.typography.labelMedium)
                if (entitlement.expiresAtMs > 0L) {
                    Text(
                        "اعتبار تا ${PersianDateUtil.toPersianDigits(PersianDateUtil.formatShamsiDate(Date(entitlement.expiresAtMs)))}",
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                OutlinedButton(onClick = { viewModel.refreshEntitlement(showFeedbackOnResult = true) }) {
                    Text("بروزرسانی وضعیت اشتراک")
                }
            }
        }
        item {
            SectionCard {
                Text("قیمت پلن‌ها", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                for (planTier in listOf(PlanTier.TECH, PlanTier.PRO)) {
                    Text(planTier.labelFa, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                    Text(planTier.taglineFa, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    for (planCycle in listOf(BillingCycle.M6, BillingCycle.M12)) {
                        Text(
                            "${planCycle.labelFa}: ${formatPriceToman(salesConfig.basePriceToman(planTier, planCycle))} تومان",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
        item {
            SectionCard {
                Text("خرید با کارت‌به‌کارت", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Text("مبلغ را به این کارت واریز کنید و مشخصات واریز را ثبت کنید:", style = MaterialTheme.typography.bodySmall)
                LtrMonoText(salesConfig.formattedCardNumber(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text("${salesConfig.cardHolder} • ${salesConfig.bankName}", style = MaterialTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (planTier in listOf(PlanTier.TECH, PlanTier.PRO)) {
                        FilterChip(selected = tier == planTier, onClick = { tier = planTier }, label = { Text(planTier.shortLabelFa) })
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (planCycle in listOf(BillingCycle.M6, BillingCycle.M12)) {
                        FilterChip(selected = cycle == planCycle, onClick = { cycle = planCycle }, label = { Text(planCycle.labelFa) })
                    }
                }
                Field("کد معرف (اختیاری)", referralCode) { referralCode = it }
                Field("نام واریزکننده", payerName) { payerName = it }
                Field("۴ رقم آخر کارت مبدا", cardLast4, KeyboardType.Number) { cardLast4 = it }
                Field("کد پیگیری", trackingCode) { trackingCode = it }
                Field("توضیح واریز (اختیاری)", transferNote) { transferNote = it }
                Text(
                    "مبلغ قابل پرداخت: ${formatPriceToman(salesConfig.finalPriceToman(tier, cycle, referralCode))} تومان",
                    fontWeight = FontWeight.Bold,
                )
                Button(
                    onClick = {
                        viewModel.submitPaymentRequest(tier, cycle, referralCode, payerName, cardLast4, trackingCode, transferNote) {
                            referralCode = ""; payerName = ""; cardLast4 = ""; trackingCode = ""; transferNote = ""
                        }
                    },
                    enabled = !isBusy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("ثبت درخواست واریز") }
            }
        }
        item {
            SectionCard {
                Text("فعال‌سازی با کد", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                Field("کد فعال‌سازی", activationCode) { activationCode = it }
                Button(
                    onClick = { viewModel.redeemActivationCode(activationCode) { activationCode = "" } },
                    enabled = !isBusy,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("فعال‌سازی کد") }
            }
        }
        item { Text("درخواست‌های واریز شما", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold) }
        if (requests.isEmpty()) {
            item { Text("هنوز درخواست واریزی ثبت نکرده‌اید.", style = MaterialTheme.typography.bodySmall) }
        }
        items(requests, key = { it.id }) { request ->
            SectionCard {
                Text(
                    "${request.tierEnum.shortLabelFa} • ${request.cycleEnum.labelFa} • ${formatPriceToman(request.amountToman)} تومان",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelLarge,
                )
                Text(
                    "${request.statusEnum.labelFa} • ${PersianDateUtil.formatShamsi(request.createdAt)}",
                    color = when (request.statusEnum) {
                        PaymentRequestStatus.PENDING -> amberWarning
                        PaymentRequestStatus.APPROVED -> emeraldSuccess
                        PaymentRequestStatus.REJECTED -> roseError
                    },
                    style = MaterialTheme.typography.labelMedium,
                )
                if (request.adminNote.isNotBlank()) Text("یادداشت مدیریت: ${request.adminNote}", style = MaterialTheme.typography.bodySmall)
            }
        }
        item { TextButton(onClick = onOpenAppUpdate) { Text("نسخه برنامه و به‌روزرسانی") } }
    }
}

/**
 * Why a write was refused, with the way to the subscription screen. Earlier records stay readable;
 * only new writes wait for a plan.
 */
@Composable
fun PaywallDialog(reason: PaywallReason, onDismiss: () -> Unit, onOpenSubscription: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(Icons.Filled.Lock, contentDescription = null) },
        title = { Text(reason.titleFa) },
        text = { Text(reason.descriptionFa) },
        confirmButton = { Button(onClick = onOpenSubscription) { Text("مشاهده پلن‌ها و خرید اشتراک") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("بعداً") } },
    )
}

@Composable
private fun SectionCard(content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}
