/*
 * Pairs each paywall reason with the Persian title and description shown for it, so one enum value
 * carries all of that text.
 */
package com.example.ui.screens

enum class PaywallReason(val titleFa: String, val descriptionFa: String) {
    TRIAL_OR_PLAN_EXPIRED(
        titleFa = "پایان دوره اشتراک • حالت فقط خواندنی",
        descriptionFa = "تمام اطلاعات موتورها، دیاگرام\u200cها و فاکتورهای قبلی شما محفوظ و قابل مشاهده هستند. برای ثبت یا ویرایش پرونده جدید، خروجی PDF یا صدور فاکتور، اشتراک خود را تمدید کنید."
    ),
    FINANCE_REQUIRES_PRO(
        titleFa = "بخش مالی نیازمند پلن جامع PRO است",
        descriptionFa = "اشتراک فعلی شما «فنی و کارگاهی» است. برای صدور فاکتورهای جدید، ثبت چک، اقساط و مدیریت مالی کارگاه، اشتراک خود را به پلن جامع PRO ارتقا دهید."
    ),
    SUBSCRIPTION_SUSPENDED(
        titleFa = "اشتراک این حساب لغو یا مسدود شده است",
        descriptionFa = "تمام پرونده\u200cهای قبلی شما همچنان قابل مشاهده و بررسی هستند، اما امکان ثبت و ویرایش جدید غیرفعال شده است. برای پیگیری یا رفع مسدودیت به پشتیبانی پیام دهید."
    );
}
