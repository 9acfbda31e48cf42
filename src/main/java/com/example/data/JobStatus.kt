package com.example.data

/**
 * مراحل / وضعیت سفارش سیم‌پیچی
 */
enum class JobStatus(val labelFa: String, val shortFa: String) {
    RECEIVED("پذیرش شده", "پذیرش"),
    IN_PROGRESS("در حال سیم‌پیچی", "سیم‌پیچی"),
    /**
     * This shares labels with IN_PROGRESS, and FINAL_TEST shares labels with READY. fromKey never
     * returns either one, but their names stay valid as stored keys.
     */
    VARNISH_BAKE("در حال سیم‌پیچی", "سیم‌پیچی"),
    FINAL_TEST("آماده تحویل", "آماده"),
    READY("آماده تحویل", "آماده"),
    DELIVERED("تحویل شده (آرشیو)", "تحویل/آرشیو"),
    ;

    companion object {
        /**
         * تبدیل نام وضعیت ذخیره‌شده در دیتابیس به Enum تایپ‌سیف‌شده؛
         * VARNISH_BAKE به IN_PROGRESS و FINAL_TEST به READY نگاشت می‌شود و کلید ناشناخته RECEIVED می‌دهد.
         */
        fun fromKey(raw: String?): JobStatus {
            // The two mappings run before the name lookup. Without them, stored VARNISH_BAKE and
            // FINAL_TEST would resolve to themselves.
            return when (raw) {
                "VARNISH_BAKE" -> IN_PROGRESS
                "FINAL_TEST" -> READY
                else -> entries.find { it.name == raw } ?: RECEIVED
            }
        }

        /**
         * مراحل قابل انتخاب در کارگاه
         */
        fun getWorkshopSelectableStages(): List<JobStatus> {
            // This leaves out VARNISH_BAKE and FINAL_TEST, matching fromKey's folding.
            return listOf(RECEIVED, IN_PROGRESS, READY, DELIVERED)
        }

        /**
         * فهرست مراحل فعال گردش کار (Pipeline)
         */
        fun getActivePipelineStages(): List<JobStatus> {
            return listOf(RECEIVED, IN_PROGRESS, READY)
        }
    }
}
