/*
 * Holds one motor rewinding job card as Firestore reads it, and builds the maps written back to
 * Firestore and a Persian text card for sharing. Every constructor parameter has a default, so the
 * class also has the no-argument constructor Firestore needs to map documents into it. Enum-like
 * fields are stored as string keys and turned into enums through the `fromKey` getters.
 * `sanitizedPayloadMap` turns those enums back into names and trims, truncates and clamps every
 * other field. `toCreateMap` and `toUpdateMap` then add server timestamps, and `toShareableText`
 * builds the card from the same fields.
 */
package com.example.data

import com.example.domain.PersianDateUtil
import com.example.domain.WindingCalculator
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Document fields with no matching property are ignored when a snapshot is mapped into this class,
 * so extra fields in stored documents don't break reading.
 */
@IgnoreExtraProperties
data class MotorRecord(
    @DocumentId val id: String = "",
    val userId: String = "",
    val title: String = "",
    // Backend stored enum keys
    val category: String = "THREE_PHASE",
    val jobStatus: String = "RECEIVED",
    val conductorType: String = "COPPER",
    
    // Technical data specs
    val brandModel: String = "",
    val customerName: String = "",
    val customerUnit: String = "",
    val customerPhone: String = "",
    val powerKw: Double = 0.0,
    val powerHp: Double = 0.0,
    val voltage: String = "380V",
    val secondaryVoltage: String = "", // ولتاژ ثانویه — مثلاً 660V
    val amperage: Double = 0.0,       // جریان نامی
    val secondaryAmperage: Double = 0.0, // جریان نامی ثانویه
    val rotorVoltageU2: String = "",     // ولتاژ روتور اسلیپ‌رینگ (U2) — مثلاً 220V
    val rotorAmpsI2: Double = 0.0,       // جریان نامی روتور اسلیپ‌رینگ (I2) — مثلاً 45.0 A
    val frequencyHz: Long = 50,
    val rpm: Long = 1450,
    val poles: Long = 4,
    val secondaryPoles: Long = 0,          // قطب دوم موتور دوسرعته — 0 = ندارد
    val slotCount: Long = 36,
    val coreLengthMm: Double = 0.0,
    val boreDiameterMm: Double = 0.0,
    
    // Winding Wirings schematics
    val connectionType: String = "STAR",
    val windingLayers: Long = 1,
    val windingStyle: String = "CONCENTRIC",
    val parallelPaths: Long = 1,
    val insulationClass: String = "F",
    val mainWireSpec: String = "",
    val mainTurns: String = "",
    val mainPitch: String = "",
    val mainCoilSizeCm: String = "",
    val mainGroupConn: String = "سری",
    val mainWeightGrams: Long = 0,
    val auxWireSpec: String = "",
    val auxTurns: String = "",
    val auxPitch: String = "",
    val auxCoilSizeCm: String = "",
    val auxGroupConn: String = "سری",
    val auxWeightGrams: Long = 0,
    
    // Capacitor / switch specs
    val runCapUf: Double = 0.0,
    val startCapUf: Double = 0.0,
    val centrifugalSwitch: Boolean = false,
    val thermalProtector: Boolean = false,
    val hasSecondWindingOrCap: Boolean = false,
    
    // Pump & Structural attributes
    val pumpSinglePhase: Boolean = false,
    val specialSubType: String = "",
    val coolingType: String = "NONE",
    val wireSheathType: String = "",
    val mechanicalSeal: String = "",
    val oilSeal: String = "",
    val upperBearing: String = "",
    val lowerBearing: String = "",
    val impellerType: String = "",
    val headMeters: Double = 0.0,
    val flowRate: String = "",
    val cableSpec: String = "",
    val floatSwitchEquipped: Boolean = false,

    // ==========================================
    // PROFESSIONAL MOTOR DIAGNOSIS (تست الکتریکی نهایی تعمیر)
    // ==========================================
    val meggerMohm: String = "",           // مگر (Mohms) - مثلاً ">200"
    val noLoadAmps: Double = 0.0,          // آمپر بی‌باری (No-Load Amps)
    val qaPhaseU: Double = 0.0,            // اهم فاز U
    val qaPhaseV: Double = 0.0,            // اهم فاز V
    val qaPhaseW: Double = 0.0,            // اهم فاز W
    val qaTempC: Double = 0.0,             // دما (C)
    val qaVibrationOk: Boolean = false,    // آیا لرزش نرمال است؟
    val qaPassed: Boolean = false,         // تایید فنی نهایی برگشت از تعمیر

    // ==========================================
    // BRAKE COIL & RECTIFIER (بوبین ترمز و یکسوساز)
    // ==========================================
    val hasBrake: Boolean = false,
    val brakeVoltage: String = "",         // ولتاژ سیستم ترمز مثل "180V" یا "110V"
    val brakeRectifierType: String = "NONE",

    // ==========================================
    // FAULT DIAGNOSIS TRACKER (علت خرابی یا سوختگی موتور قبل از تحویل)
    // ==========================================
    val burnoutCauses: String = "",        // کلیدهای BurnoutCause به‌صورت متن

    val photoPaths: List<String> = emptyList(),
    val warrantyMonths: Long = 0,
    val estimatedCost: Long = 0,
    val notes: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    // Dynamic Helpers
    val categoryEnum: MotorCategory get() = MotorCategory.fromKey(category)
    // Each of these getters runs its `fromKey` or `parseKeys` again on every access. Nothing is
    // cached, so a changed key string shows up right away, and the serialized map holds the
    // resolved enum's `name`, not the raw string.
    val statusEnum: JobStatus get() = JobStatus.fromKey(jobStatus)
    val conductorEnum: ConductorType get() = ConductorType.fromKey(conductorType)
    val connectionEnum: ConnectionType get() = ConnectionType.fromKey(connectionType)
    val windingStyleEnum: WindingStyle get() = WindingStyle.fromKey(windingStyle)
    val coolingEnum: PumpCoolingType get() = PumpCoolingType.fromKey(coolingType)
    val brakeRectifierEnum: BrakeRectifierType get() = BrakeRectifierType.fromKey(brakeRectifierType)
    val burnoutCauseEnums: List<BurnoutCause> get() = BurnoutCause.parseKeys(burnoutCauses)

    /** Whether the auxiliary winding and capacitor section applies to this motor */
    val showsAuxiliaryAndCapSection: Boolean
        get() = when {
            // The first branch that matches wins. A SINGLE_PHASE motor always shows the section.
            // Pump categories follow the `pumpSinglePhase` flag, SPECIAL follows
            // `hasSecondWindingOrCap`, and every other category hides it.
            categoryEnum == MotorCategory.SINGLE_PHASE -> true
            categoryEnum.isPump -> pumpSinglePhase
            categoryEnum == MotorCategory.SPECIAL -> hasSecondWindingOrCap
            else -> false
        }

    // True for both two-speed connection styles, whether the second speed comes from a Dahlander
    // winding or from a separate winding.
    val isTwoSpeedConnection: Boolean get() = connectionEnum == ConnectionType.DAHLANDER || connectionEnum == ConnectionType.TWO_SPEED_SEPARATE

    // The first pole count is raised to at least 2. An explicit `secondaryPoles` wins. Otherwise a
    // DAHLANDER connection with at least 4 poles derives the second count by integer halving.
    // Examples: poles=4 with DAHLANDER gives "4/2 قطب", poles=6 with secondaryPoles=8 gives "6/8
    // قطب", and poles=0 gives "2 قطب".
    fun polesDisplayFa(): String {
        val p1 = poles.coerceAtLeast(2)
        return if (secondaryPoles > 0) {
            "$p1/$secondaryPoles قطب"
        } else if (connectionEnum == ConnectionType.DAHLANDER && p1 >= 4) {
            val p2 = p1 / 2
            "$p1/$p2 قطب"
        } else {
            "$p1 قطب"
        }
    }

    // Builds the field map shared by create and update. Every string is trimmed and cut to a
    // length limit, and every number is clamped to a range. Enum fields are written as the `name`
    // of the resolved enum. `burnoutCauses` stays the trimmed raw text rather than the parsed
    // list. The map has no `id` and no timestamps, and the `uid` argument, not the stored
    // `userId`, sets the owner field.
    private fun sanitizedPayloadMap(uid: String): MutableMap<String, Any> {
        // The title falls back first to the brand/model, then to the category label, and the
        // result is cut to 140 characters. For example, a blank title and a blank brandModel store
        // `categoryEnum.labelFa`.
        val safeTitle = title.trim().ifBlank { brandModel.trim().ifBlank { categoryEnum.labelFa } }.take(140)
        // Paths are trimmed and cut to 500 characters, and blanks are dropped before the first 8
        // are kept. So `[" ", "a", "", "b"]` becomes `["a", "b"]`, and eight non-blank paths
        // survive even if blanks come earlier in the list.
        val safePhotos = photoPaths.map { it.trim().take(500) }.filter { it.isNotBlank() }.take(8)
        // A mutable map is returned so the two public builders can add timestamp sentinels or
        // remove keys. `windingLayers` is forced into 1..2, so a stored 0 is written as 1, and
        // `parallelPaths` into 1..24.
        return mutableMapOf(
            "userId" to uid,
            "title" to safeTitle,
            "category" to categoryEnum.name,
            "jobStatus" to statusEnum.name,
            "conductorType" to conductorEnum.name,
            "brandModel" to brandModel.trim().take(120),
            "customerName" to customerName.trim().take(120),
            "customerUnit" to customerUnit.trim().take(120),
            "customerPhone" to customerPhone.trim().take(40),
            "powerKw" to powerKw.coerceIn(0.0, 5000.0),
            "powerHp" to powerHp.coerceIn(0.0, 7000.0),
            "voltage" to voltage.trim().take(40),
            "secondaryVoltage" to secondaryVoltage.trim().take(40),
            "amperage" to amperage.coerceIn(0.0, 5000.0),
            "secondaryAmperage" to secondaryAmperage.coerceIn(0.0, 5000.0),
            "rotorVoltageU2" to rotorVoltageU2.trim().take(40),
            "rotorAmpsI2" to rotorAmpsI2.coerceIn(0.0, 5000.0),
            "frequencyHz" to frequencyHz.coerceIn(0, 1000),
            "rpm" to rpm.coerceIn(0, 50000),
            "poles" to poles.coerceIn(0, 48),
            "secondaryPoles" to secondaryPoles.coerceIn(0, 48),
            "slotCount" to slotCount.coerceIn(0, 240),
            "coreLengthMm" to coreLengthMm.coerceIn(0.0, 5000.0),
            "boreDiameterMm" to boreDiameterMm.coerceIn(0.0, 5000.0),
            "connectionType" to connectionEnum.name,
            "windingLayers" to windingLayers.coerceIn(1, 2),
            "windingStyle" to windingStyleEnum.name,
            "parallelPaths" to parallelPaths.coerceIn(1, 24),
            "insulationClass" to insulationClass.trim().take(24),
            "mainWireSpec" to mainWireSpec.trim().take(120),
            "mainTurns" to mainTurns.trim().take(120),
            "mainPitch" to mainPitch.trim().take(120),
            "mainCoilSizeCm" to mainCoilSizeCm.trim().take(80),
            "mainGroupConn" to mainGroupConn.trim().take(120),
            "mainWeightGrams" to mainWeightGrams.coerceIn(0L, 5_000_000L),
            "auxWireSpec" to auxWireSpec.trim().take(120),
            "auxTurns" to auxTurns.trim().take(120),
            "auxPitch" to auxPitch.trim().take(120),
            "auxCoilSizeCm" to auxCoilSizeCm.trim().take(80),
            "auxGroupConn" to auxGroupConn.trim().take(120),
            "auxWeightGrams" to auxWeightGrams.coerceIn(0L, 5_000_000L),
            "runCapUf" to runCapUf.coerceIn(0.0, 5000.0),
            "startCapUf" to startCapUf.coerceIn(0.0, 5000.0),
            "centrifugalSwitch" to centrifugalSwitch,
            "thermalProtector" to thermalProtector,
            "hasSecondWindingOrCap" to hasSecondWindingOrCap,
            "pumpSinglePhase" to pumpSinglePhase,
            "specialSubType" to specialSubType.trim().take(160),
            "coolingType" to coolingEnum.name,
            "wireSheathType" to wireSheathType.trim().take(120),
            "mechanicalSeal" to mechanicalSeal.trim().take(120),
            "oilSeal" to oilSeal.trim().take(120),
            "upperBearing" to upperBearing.trim().take(80),
            "lowerBearing" to lowerBearing.trim().take(80),
            "impellerType" to impellerType.trim().take(120),
            "headMeters" to headMeters.coerceIn(0.0, 5000.0),
            "flowRate" to flowRate.trim().take(80),
            "cableSpec" to cableSpec.trim().take(120),
            "floatSwitchEquipped" to floatSwitchEquipped,
            "meggerMohm" to meggerMohm.trim().take(40),
            "noLoadAmps" to noLoadAmps.coerceIn(0.0, 5000.0),
            "qaPhaseU" to qaPhaseU.coerceIn(0.0, 10000.0),
            "qaPhaseV" to qaPhaseV.coerceIn(0.0, 10000.0),
            "qaPhaseW" to qaPhaseW.coerceIn(0.0, 10000.0),
            "qaTempC" to qaTempC.coerceIn(0.0, 300.0),
            "qaVibrationOk" to qaVibrationOk,
            "qaPassed" to qaPassed,
            "hasBrake" to hasBrake,
            "brakeVoltage" to brakeVoltage.trim().take(60),
            "brakeRectifierType" to brakeRectifierEnum.name,
            "burnoutCauses" to burnoutCauses.trim().take(300),
            "photoPaths" to safePhotos,
            "warrantyMonths" to warrantyMonths.coerceIn(0, 120),
            "estimatedCost" to estimatedCost.coerceIn(0L, 2_000_000_000L),
            "notes" to notes.trim().take(1500)
        )
    }

    // For new documents. The caller's `uid` becomes the owner, and both `createdAt` and
    // `updatedAt` get the server-timestamp sentinel, which the server fills when the write is
    // applied.
    fun toCreateMap(uid: String): Map<String, Any> {
        val map = sanitizedPayloadMap(uid)
        map["createdAt"] = FieldValue.serverTimestamp()
        map["updatedAt"] = FieldValue.serverTimestamp()
        return map
    }

    // The record's own `userId` is passed only to satisfy the builder, then the key is removed, so
    // an update never rewrites the owner. The map carries no `createdAt`, so when it is applied as
    // an update or merge the stored creation time stays as it is and only `updatedAt` is
    // refreshed.
    fun toUpdateMap(): Map<String, Any> {
        val map = sanitizedPayloadMap(userId)
        map.remove("userId")
        map["updatedAt"] = FieldValue.serverTimestamp()
        return map
    }

    // Builds the card as plain lines in a fixed order: title, date, category, status, customer,
    // ratings, core, winding, then optional sections. Optional sections appear only when their
    // fields hold content. Values are printed as stored, not passed through the sanitizing limits,
    // and `title` is used without the fallback chain.
    fun toShareableText(): String {
        val sb = StringBuilder()
        sb.appendLine("⚡ کارت مشخصات سیم‌پیچی - کلافین")
        // A horizontal rule drawn with a repeated box-drawing character, separating the header
        // from the details.
        sb.appendLine("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
        sb.appendLine("عنوان: $title")
        // `createdAt` stays null until the record has been written and read back with its server
        // timestamp, so an unsaved record passes null to the formatter.
        sb.appendLine("تاریخ ثبت: ${PersianDateUtil.formatShamsi(createdAt)}")
        sb.appendLine("دسته: ${categoryEnum.labelFa} | وضعیت: ${statusEnum.labelFa}")
        if (brandModel.isNotBlank()) sb.appendLine("برند و مدل: $brandModel")
        // The customer line is printed only when a name or unit exists, so a phone number alone
        // never shows. For example, name blank, unit "B2" and phone "0912" gives "مشتری: — | واحد:
        // B2 (0912)".
        if (customerName.isNotBlank() || customerUnit.isNotBlank()) {
            val name = customerName.ifBlank { "—" }
            val unit = if (customerUnit.isNotBlank()) " | واحد: $customerUnit" else ""
            val phone = if (customerPhone.isNotBlank()) " ($customerPhone)" else ""
            sb.appendLine("مشتری: $name$unit$phone")
        }
        // Secondary ratings are appended only when present. For example, voltage "380V" with
        // secondaryVoltage "660V" gives "380V / 660V", and amperage 10.0 with secondaryAmperage
        // 5.8 gives "10.0 / 5.8".
        val displayVoltage = if (secondaryVoltage.isNotBlank()) "$voltage / $secondaryVoltage" else voltage
        val amperageString = if (secondaryAmperage > 0) "$amperage / $secondaryAmperage" else "$amperage"
        // The two-layer label is chosen if either the layer count is 2 or the style is TWO_LAYER.
        // Otherwise the card says single-layer.
        val layerLabel = if (windingLayers == 2L || windingStyleEnum == WindingStyle.TWO_LAYER) "دوطبقه" else "تک‌طبقه"
        sb.appendLine("توان: $powerKw kW ($powerHp HP) | ولتاژ: $displayVoltage | جریان نامی: $amperageString A")
        
        // The slip-ring rotor line appears when either U2 or I2 is set, and a dash fills whichever
        // one is missing.
        if (rotorVoltageU2.isNotBlank() || rotorAmpsI2 > 0.0) {
            val u2 = rotorVoltageU2.ifBlank { "—" }
            val i2 = if (rotorAmpsI2 > 0.0) "$rotorAmpsI2 A" else "—"
            sb.appendLine("🔄 روتور سیم‌پیچی (اسلیپ‌رینگ): U2 = $u2 | I2 = $i2")
        }
        
        // The pole text comes from `polesDisplayFa`, so two-speed motors show both pole counts
        // here.
        sb.appendLine("دور: $rpm RPM (${polesDisplayFa()}) | شیار: $slotCount | هسته: L=${coreLengthMm}mm × D=${boreDiameterMm}mm")
        sb.appendLine("جنس سیم: ${conductorEnum.labelFa} | سربندی تخته کلم: ${connectionEnum.labelFa} | چیدمان: $layerLabel - ${windingStyleEnum.labelFa} | مدار موازی: $parallelPaths")
        
        // The brake line is printed only for braked motors, with a dash when no brake voltage is
        // recorded.
        if (hasBrake) {
            val brakeV = brakeVoltage.ifBlank { "—" }
            sb.appendLine("🛑 الکتروموتور ترمزدار: بویین [$brakeV] | یکسوساز [${brakeRectifierEnum.labelFa}]")
        }

        // The main winding line is printed when a wire size or a turn count exists. The coil size
        // part is added only when it is set, and the weight goes through
        // `WindingCalculator.formatKgLabel`.
        if (mainWireSpec.isNotBlank() || mainTurns.isNotBlank()) {
            sb.appendLine("🔹 سیم‌پیچ اصلی: سایز [$mainWireSpec] | دور [$mainTurns] | گام [$mainPitch]" + (if (mainCoilSizeCm.isNotBlank()) " | اندازه کلاف [${mainCoilSizeCm}cm]" else "") + " | اتصال [$mainGroupConn] | وزن [${WindingCalculator.formatKgLabel(mainWeightGrams)}]")
        }
        // The auxiliary winding also needs `showsAuxiliaryAndCapSection`, so aux data left on a
        // three-phase record is not shown.
        if (showsAuxiliaryAndCapSection && (auxWireSpec.isNotBlank() || auxTurns.isNotBlank())) {
            sb.appendLine("🔸 سیم‌پیچ کمکی/استارت: سایز [$auxWireSpec] | دور [$auxTurns] | گام [$auxPitch]" + (if (auxCoilSizeCm.isNotBlank()) " | اندازه کلاف [${auxCoilSizeCm}cm]" else "") + " | اتصال [$auxGroupConn] | وزن [${WindingCalculator.formatKgLabel(auxWeightGrams)}]")
        }
        // Capacitors follow the same section rule, and need at least one capacitance above zero.
        if (showsAuxiliaryAndCapSection && (runCapUf > 0 || startCapUf > 0)) {
            sb.appendLine("خازن دائم: ${runCapUf}\u00b5F | خازن استارت: ${startCapUf}\u00b5F | پلاتین: ${if (centrifugalSwitch) "دارد" else "ندارد"}")
        }
        // Only pump categories get this block. The phase label comes from `pumpSinglePhase`, and
        // each following line needs at least one of its own fields.
        if (categoryEnum.isPump) {
            sb.appendLine("💧 مشخصات پمپ (${if (pumpSinglePhase) "تک‌فاز" else "سه‌فاز"}): خنک‌کاری [${coolingEnum.labelFa}] | روکش [$wireSheathType]")
            if (mechanicalSeal.isNotBlank() || oilSeal.isNotBlank()) sb.appendLine("سیل مکانیکی: $mechanicalSeal | کاسه‌نمد: $oilSeal")
            if (upperBearing.isNotBlank() || lowerBearing.isNotBlank()) sb.appendLine("بلبرینگ بالا: $upperBearing | بلبرینگ پایین: $lowerBearing")
            if (headMeters > 0 || flowRate.isNotBlank()) sb.appendLine("هد: ${headMeters}m | آبدهی: $flowRate | پروانه: $impellerType")
        }

        // Causes are parsed from the stored key text and joined with the Persian comma using their
        // Persian labels.
        if (burnoutCauseEnums.isNotEmpty()) {
            val causesDesc = burnoutCauseEnums.joinToString("، ") { it.labelFa }
            sb.appendLine("🔥 علت خرابی/سوختگی قبلی: $causesDesc")
        }

        // The quality-control line opens when megger, no-load amps, phase-U resistance,
        // temperature or final approval is present. Phase V or W alone, or vibration alone, does
        // not open it, though those items are added once the line is open.
        if (meggerMohm.isNotBlank() || noLoadAmps > 0 || qaPhaseU > 0 || qaTempC > 0 || qaPassed) {
            // `append` is used here, not `appendLine`, because the joined items below finish this
            // same line.
            sb.append("🔍 کنترل کیفیت نهایی: ")
            val diags = mutableListOf<String>()
            if (meggerMohm.isNotBlank()) diags.add("مگر [$meggerMohm]")
            if (noLoadAmps > 0) diags.add("آمپر بی‌باری [${noLoadAmps}A]")
            if (qaPhaseU > 0 || qaPhaseV > 0 || qaPhaseW > 0) diags.add("اهم فازها [U=$qaPhaseU / V=$qaPhaseV / W=$qaPhaseW \u03a9]")
            if (qaTempC > 0) diags.add("دما [${qaTempC}°C]")
            if (qaVibrationOk) diags.add("لرزش نرمال")
            if (qaPassed) diags.add("✅ تایید نهایی")
            sb.appendLine(diags.joinToString(" | "))
        }

        // The special subtype and the technical notes close the card.
        if (specialSubType.isNotBlank()) sb.appendLine("نوع خاص: $specialSubType")
        if (notes.isNotBlank()) sb.appendLine("یادداشت فنی: $notes")
        return sb.toString()
    }
}
