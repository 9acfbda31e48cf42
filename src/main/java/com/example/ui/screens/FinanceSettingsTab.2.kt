/*
 * Wraps each invoice-settings field that lives in Compose snapshot state in a private getter and
 * setter pair that only reads or writes the holder's value. Each function takes its state holder
 * as the first argument instead of owning one, so the caller keeps the holders and must pass the
 * same holder to both halves of a pair. A read made during composition subscribes that caller to
 * later writes, and the setter's assignment is what lets Compose redraw those readers. No setter
 * checks or transforms its input: strings, enums, flags, a float and a set are stored exactly as
 * given.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.example.data.InvoiceColumnId
import com.example.data.InvoiceCurrencyUnit
import com.example.data.InvoiceFontFamily
import com.example.data.InvoicePrintTemplate
import com.example.data.WorkshopInfoPlacement

/**
 * Returns the stored text unchanged; an empty string comes back as an empty string because nothing
 * here substitutes a default.
 */
private fun getShopName(shopNameDelegate: MutableState<String>): String = shopNameDelegate.value

/**
 * Assigning value is the single write path for this holder, and only this assignment makes Compose
 * see the change.
 */
private fun setShopName(shopNameDelegate: MutableState<String>, value: String) {
    shopNameDelegate.value = value
}

private fun getHeaderTitle(headerTitleDelegate: MutableState<String>): String = headerTitleDelegate.value

private fun setHeaderTitle(headerTitleDelegate: MutableState<String>, value: String) {
    headerTitleDelegate.value = value
}

private fun getTagline(taglineDelegate: MutableState<String>): String = taglineDelegate.value

private fun setTagline(taglineDelegate: MutableState<String>, value: String) {
    taglineDelegate.value = value
}

private fun getManagerName(managerNameDelegate: MutableState<String>): String = managerNameDelegate.value

private fun setManagerName(managerNameDelegate: MutableState<String>, value: String) {
    managerNameDelegate.value = value
}

private fun getPhone(phoneDelegate: MutableState<String>): String = phoneDelegate.value

private fun setPhone(phoneDelegate: MutableState<String>, value: String) {
    phoneDelegate.value = value
}

private fun getMobile(mobileDelegate: MutableState<String>): String = mobileDelegate.value

private fun setMobile(mobileDelegate: MutableState<String>, value: String) {
    mobileDelegate.value = value
}

private fun getAddress(addressDelegate: MutableState<String>): String = addressDelegate.value

private fun setAddress(addressDelegate: MutableState<String>, value: String) {
    addressDelegate.value = value
}

/**
 * Card numbers are kept as plain strings, so spaces or dashes typed by the user are stored too;
 * any grouping or digit check has to happen before the setter is called.
 */
private fun getCard1(card1Delegate: MutableState<String>): String = card1Delegate.value

private fun setCard1(card1Delegate: MutableState<String>, value: String) {
    card1Delegate.value = value
}

private fun getCard2(card2Delegate: MutableState<String>): String = card2Delegate.value

private fun setCard2(card2Delegate: MutableState<String>, value: String) {
    card2Delegate.value = value
}

/**
 * The IBAN is stored verbatim, with no length or checksum test, so a partly typed value is kept as
 * it is.
 */
private fun getIban(ibanDelegate: MutableState<String>): String = ibanDelegate.value

private fun setIban(ibanDelegate: MutableState<String>, value: String) {
    ibanDelegate.value = value
}

private fun getBankName(bankNameDelegate: MutableState<String>): String = bankNameDelegate.value

private fun setBankName(bankNameDelegate: MutableState<String>, value: String) {
    bankNameDelegate.value = value
}

private fun getFooterNote(footerNoteDelegate: MutableState<String>): String = footerNoteDelegate.value

private fun setFooterNote(footerNoteDelegate: MutableState<String>, value: String) {
    footerNoteDelegate.value = value
}

/**
 * Holds only a path string; setting it loads nothing, so whatever draws the logo must read this
 * value itself.
 */
private fun getLogoPath(logoPathDelegate: MutableState<String>): String = logoPathDelegate.value

private fun setLogoPath(logoPathDelegate: MutableState<String>, value: String) {
    logoPathDelegate.value = value
}

private fun getSellerSigPath(sellerSigPathDelegate: MutableState<String>): String = sellerSigPathDelegate.value

private fun setSellerSigPath(sellerSigPathDelegate: MutableState<String>, value: String) {
    sellerSigPathDelegate.value = value
}

/**
 * An enum holder stores one constant at a time; choosing a template replaces the previous one
 * rather than adding to it.
 */
private fun getSelectedTemplate(selectedTemplateDelegate: MutableState<InvoicePrintTemplate>): InvoicePrintTemplate = selectedTemplateDelegate.value

private fun setSelectedTemplate(selectedTemplateDelegate: MutableState<InvoicePrintTemplate>, value: InvoicePrintTemplate) {
    selectedTemplateDelegate.value = value
}

private fun getInfoPlacement(infoPlacementDelegate: MutableState<WorkshopInfoPlacement>): WorkshopInfoPlacement = infoPlacementDelegate.value

private fun setInfoPlacement(infoPlacementDelegate: MutableState<WorkshopInfoPlacement>, value: WorkshopInfoPlacement) {
    infoPlacementDelegate.value = value
}

private fun getCurrencyUnit(currencyUnitDelegate: MutableState<InvoiceCurrencyUnit>): InvoiceCurrencyUnit = currencyUnitDelegate.value

private fun setCurrencyUnit(currencyUnitDelegate: MutableState<InvoiceCurrencyUnit>, value: InvoiceCurrencyUnit) {
    currencyUnitDelegate.value = value
}

private fun getUseSerial(useSerialDelegate: MutableState<Boolean>): Boolean = useSerialDelegate.value

private fun setUseSerial(useSerialDelegate: MutableState<Boolean>, value: Boolean) {
    useSerialDelegate.value = value
}

/**
 * The serial start stays a String so partly typed input can sit in a text field; turning it into a
 * number, and handling non-numeric text, is left to whoever reads it.
 */
private fun getSerialStartStr(serialStartStrDelegate: MutableState<String>): String = serialStartStrDelegate.value

private fun setSerialStartStr(serialStartStrDelegate: MutableState<String>, value: String) {
    serialStartStrDelegate.value = value
}

/**
 * Each show flag has its own holder, so a toggle such as setShowLogo(d, !getShowLogo(d)) reads and
 * then writes that one holder and leaves every other flag as it was.
 */
private fun getShowLogo(showLogoDelegate: MutableState<Boolean>): Boolean = showLogoDelegate.value

private fun setShowLogo(showLogoDelegate: MutableState<Boolean>, value: Boolean) {
    showLogoDelegate.value = value
}

private fun getShowBankCard(showBankCardDelegate: MutableState<Boolean>): Boolean = showBankCardDelegate.value

private fun setShowBankCard(showBankCardDelegate: MutableState<Boolean>, value: Boolean) {
    showBankCardDelegate.value = value
}

private fun getShowSigBox(showSigBoxDelegate: MutableState<Boolean>): Boolean = showSigBoxDelegate.value

private fun setShowSigBox(showSigBoxDelegate: MutableState<Boolean>, value: Boolean) {
    showSigBoxDelegate.value = value
}

private fun getShowInvoiceNotes(showInvoiceNotesDelegate: MutableState<Boolean>): Boolean = showInvoiceNotesDelegate.value

private fun setShowInvoiceNotes(showInvoiceNotesDelegate: MutableState<Boolean>, value: Boolean) {
    showInvoiceNotesDelegate.value = value
}

private fun getShowPublicNote(showPublicNoteDelegate: MutableState<Boolean>): Boolean = showPublicNoteDelegate.value

private fun setShowPublicNote(showPublicNoteDelegate: MutableState<Boolean>, value: Boolean) {
    showPublicNoteDelegate.value = value
}

private fun getShowWords(showWordsDelegate: MutableState<Boolean>): Boolean = showWordsDelegate.value

private fun setShowWords(showWordsDelegate: MutableState<Boolean>, value: Boolean) {
    showWordsDelegate.value = value
}

private fun getInvoiceFontFamily(invoiceFontFamilyDelegate: MutableState<InvoiceFontFamily>): InvoiceFontFamily = invoiceFontFamilyDelegate.value

private fun setInvoiceFontFamily(invoiceFontFamilyDelegate: MutableState<InvoiceFontFamily>, value: InvoiceFontFamily) {
    invoiceFontFamilyDelegate.value = value
}

/**
 * Uses floatValue on a MutableFloatState, so the size is read and written as a primitive Float
 * without boxing.
 */
private fun getInvoiceFontSizeSp(invoiceFontSizeSpDelegate: MutableFloatState): Float = invoiceFontSizeSpDelegate.floatValue

/**
 * No range is enforced here; zero or negative sizes are stored exactly as passed.
 */
private fun setInvoiceFontSizeSp(invoiceFontSizeSpDelegate: MutableFloatState, value: Float) {
    invoiceFontSizeSpDelegate.floatValue = value
}

/**
 * Returns the read-only set itself, so a change must go through the setter with a new set.
 */
private fun getHiddenCols(hiddenColsDelegate: MutableState<Set<InvoiceColumnId>>): Set<InvoiceColumnId> = hiddenColsDelegate.value

/**
 * Replaces the whole set in one assignment. To hide a column pass getHiddenCols(d) + id: with {A}
 * and id B the holder becomes {A, B}, and passing A again leaves {A} because a set keeps no
 * duplicates.
 */
private fun setHiddenCols(hiddenColsDelegate: MutableState<Set<InvoiceColumnId>>, value: Set<InvoiceColumnId>) {
    hiddenColsDelegate.value = value
}

/**
 * Column title strings are stored verbatim, empty text included, and each title has a separate
 * holder, so renaming one column touches no other.
 */
private fun getColTitleRow(colTitleRowDelegate: MutableState<String>): String = colTitleRowDelegate.value

private fun setColTitleRow(colTitleRowDelegate: MutableState<String>, value: String) {
    colTitleRowDelegate.value = value
}

private fun getColTitleDesc(colTitleDescDelegate: MutableState<String>): String = colTitleDescDelegate.value

private fun setColTitleDesc(colTitleDescDelegate: MutableState<String>, value: String) {
    colTitleDescDelegate.value = value
}

private fun getColTitleQty(colTitleQtyDelegate: MutableState<String>): String = colTitleQtyDelegate.value

private fun setColTitleQty(colTitleQtyDelegate: MutableState<String>, value: String) {
    colTitleQtyDelegate.value = value
}

private fun getColTitleUnitPrice(colTitleUnitPriceDelegate: MutableState<String>): String = colTitleUnitPriceDelegate.value

private fun setColTitleUnitPrice(colTitleUnitPriceDelegate: MutableState<String>, value: String) {
    colTitleUnitPriceDelegate.value = value
}

private fun getColTitleTotal(colTitleTotalDelegate: MutableState<String>): String = colTitleTotalDelegate.value

private fun setColTitleTotal(colTitleTotalDelegate: MutableState<String>, value: String) {
    colTitleTotalDelegate.value = value
}

/**
 * This flag is separate from the seller signature path above; changing it neither clears nor sets
 * that path.
 */
private fun getShowSellerSignPad(showSellerSignPadDelegate: MutableState<Boolean>): Boolean = showSellerSignPadDelegate.value

private fun setShowSellerSignPad(showSellerSignPadDelegate: MutableState<Boolean>, value: Boolean) {
    showSellerSignPadDelegate.value = value
}
