package com.example.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.io.File

// Card content of the shop branding settings: logo and signature blocks, then the header and contact fields.
@Composable
private fun ColumnScope.FinanceSettingsCardContent(
    shopName: MutableState<String>,
    headerTitle: MutableState<String>,
    tagline: MutableState<String>,
    logoPath: MutableState<String>,
    mobile: MutableState<String>,
    phone: MutableState<String>,
    address: MutableState<String>,
    managerName: MutableState<String>,
    showLogo: MutableState<Boolean>,
    logoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    showSigBox: MutableState<Boolean>,
    sellerSigPath: MutableState<String>,
    showSellerSignPad: MutableState<Boolean>
) {
    Column(
        Modifier.padding(16.dp), 
        verticalArrangement = Arrangement.spacedBy(10.dp), 
        horizontalAlignment = Alignment.Start
    ) {
        Text("لوگو اختصاصی کارگاه، سربرگ و مهر و امضا", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        
        // --- کلید حذفیات فاکتور ---
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("نمایش لوگو در بالای فاکتور", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showLogo.value, onCheckedChange = { showLogo.value = it })
        }
        
        // The logo controls are only composed while the switch is on. Turning it off keeps
        // logoPath as it is, so turning it back on shows the same logo again.
        if (showLogo.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Decoding runs only when logoPath changes, not on every recomposition. A blank
                // path or a missing file yields null, so the preview is hidden and the button asks
                // for a new logo.
                val bmpL = remember(logoPath.value) { if (logoPath.value.isNotBlank() && File(logoPath.value).exists()) android.graphics.BitmapFactory.decodeFile(logoPath.value) else null }
                if (bmpL != null) {
                    Image(bmpL.asImageBitmap(), "لوگوی کارگاه", Modifier.size(62.dp).clip(MaterialTheme.shapes.medium), contentScale = ContentScale.Fit)
                }
                
                // ImageOnly limits the picker to images. The chosen Uri is handled by the
                // launcher's callback, not here.
                OutlinedButton(
                    onClick = { logoPicker.launch(androidx.activity.result.PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
                ) {
                    Icon(androidx.compose.material.icons.Icons.Default.Image, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(if (bmpL == null) "انتخاب لوگو اختصاصی..." else "تغییر لوگو")
                }
                if (logoPath.value.isNotBlank()) {
                    // Clearing the path to "" is enough to remove the logo. The remembered bitmap
                    // is keyed on the path, so it recomputes to null and the preview disappears.
                    // The file on disk is not touched here.
                    TextButton(onClick = { logoPath.value = "" }) { Text("حذف", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        HorizontalDivider()

        // --- کلید حذفیات مهر و امضا ---
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("نمایش کادر مهر و امضا", style = MaterialTheme.typography.bodyMedium)
            Switch(checked = showSigBox.value, onCheckedChange = { showSigBox.value = it })
        }
        // Turning the switch off only hides these controls. sellerSigPath keeps its value until
        // the delete button clears it.
        if (showSigBox.value) {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // Keyed on sellerSigPath, so saving a new signature file to a new path forces a
                // fresh decode. A blank or missing path gives null and hides the preview.
                val bmpS = remember(sellerSigPath.value) { if (sellerSigPath.value.isNotBlank() && File(sellerSigPath.value).exists()) android.graphics.BitmapFactory.decodeFile(sellerSigPath.value) else null }
                if (bmpS != null) {
                    // The fixed 86x46 box matches the wide, short shape of a signature. Without a
                    // contentScale the default Fit keeps the aspect ratio.
                    Image(bmpS.asImageBitmap(), "امضای کارگاه", Modifier.size(86.dp, 46.dp).clip(MaterialTheme.shapes.small))
                }
                
                // This only raises the flag. The signature pad is shown by whoever observes
                // showSellerSignPad, and that code is expected to write the new path.
                OutlinedButton(onClick = { showSellerSignPad.value = true }) {
                    Icon(androidx.compose.material.icons.Icons.Default.Draw, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(if (bmpS == null) "رسم امضای کارگاه" else "امضای جدید")
                }
                if (sellerSigPath.value.isNotBlank()) {
                    // Setting the path to "" removes the signature the same way: the bitmap key
                    // changes and the preview goes. The stored file is left in place.
                    TextButton(onClick = { sellerSigPath.value = "" }) { Text("حذف", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
        HorizontalDivider()

        OutlinedTextField(shopName.value, { shopName.value = it }, Modifier.fillMaxWidth(),
            label = { Text("نام کارگاه") }, singleLine = true)
        OutlinedTextField(headerTitle.value, { headerTitle.value = it }, Modifier.fillMaxWidth(),
            label = { Text("زیر نام کارگاه (سربرگ کوچک)") }, singleLine = true)
        OutlinedTextField(tagline.value, { tagline.value = it }, Modifier.fillMaxWidth(),
            label = { Text("شعار / توضیح زیر سربرگ") }, singleLine = true)
        // Both number fields share the row equally through weight(1f). The phone keyboard only
        // shapes input; any text is still accepted.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(mobile.value, { mobile.value = it }, Modifier.weight(1f),
                label = { Text("شماره موبایل") }, singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Phone))
            OutlinedTextField(phone.value, { phone.value = it }, Modifier.weight(1f),
                label = { Text("تلفن ثابت (داخلی یا پشتیبانی)") }, singleLine = true,
                keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Phone))
        }
        OutlinedTextField(managerName.value, { managerName.value = it }, Modifier.fillMaxWidth(),
            label = { Text("نام سرپرست / صاحب کارگاه") }, singleLine = true)
        // Only this field allows a second line, because an address can run long. maxLines = 2
        // keeps the card height bounded.
        OutlinedTextField(address.value, { address.value = it }, Modifier.fillMaxWidth(),
            label = { Text("آدرس کامل کارگاه (در فاکتورهای رسمی چاپ شود)") }, singleLine = false, maxLines = 2)
    }
}
