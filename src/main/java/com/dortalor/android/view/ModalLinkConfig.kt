/*
 * Holds optional resource ids, image rendering mode and custom content for a modal link; only
 * customContent can change after construction, and underlining defaults to on.
 */
package com.dortalor.android.view

data class ModalLinkConfig(
    val text: Int? = null,
    val image: Int? = null,
    val imageRenderingMode: AfterpayImageRenderingMode? = null,
    var customContent: CharSequence? = null,
    val underlined: Boolean = true
)
