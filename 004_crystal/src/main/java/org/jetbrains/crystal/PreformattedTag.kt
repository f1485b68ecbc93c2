package org.jetbrains.crystal

import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import org.jetbrains.crystal.theme.CrystalPalette

private class PreformattedTag(override val id: String, val content: String) : Tag {
    private val name = TagName.Preformatted

    @Composable
    override fun annotate(builder: AnnotatedString.Builder) {
        val finalStyle = LocalTextStyle.current.copy(
            color = CrystalPalette.General.secondaryText.current,
        ).toSpanStyle()
        // Push and pop bracket the content, so the secondary colour applies only to this text and
        // not to later appends.
        builder.pushStyle(finalStyle)
        builder.append(content)
        builder.pop()
    }
}
