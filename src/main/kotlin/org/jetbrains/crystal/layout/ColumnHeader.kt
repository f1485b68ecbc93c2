package org.jetbrains.crystal.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import com.jetbrains.app.desktop.compose.getUnit
import com.jetbrains.toolbox.platform.images.GenericImageKeys
import org.jetbrains.crystal.Icon
import org.jetbrains.crystal.decorations.clickable
import org.jetbrains.crystal.decorations.rememberDefaultIndication
import org.jetbrains.crystal.theme.WithContentColor

/**
 * Room around a clickable header, so its hover indication does not touch the chevron or the title.
 */
val defaultColumnHeaderPadding = PaddingValues(horizontal = getUnit(0.5), vertical = getUnit(0.5))

/**
 * A header that cannot be clicked shows no chevron and no indication, so it needs no side room.
 */
val nonClickableColumnHeaderPadding = PaddingValues(vertical = getUnit(0.5))

/**
 * The header row of a [CollapsibleColumn]: a chevron pointing down while [expanded] and to the
 * side while collapsed, then [titleContent] in [titleContentColor] and [titleContentStyle], then
 * [customContent]. When [enabled], a click anywhere on the row calls [onHeaderClick]; otherwise the
 * row shows no chevron and ignores clicks. [accessibleContent] describes the row to accessibility
 * services.
 */
@Composable
fun ColumnHeader(
    accessibleContent: String,
    modifier: Modifier,
    titleContentColor: Color,
    titleContentStyle: TextStyle,
    enabled: Boolean,
    expanded: Boolean,
    headerPadding: PaddingValues,
    onHeaderClick: () -> Unit,
    customContent: (@Composable RowScope.() -> Unit)?,
    titleContent: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier
            .clickable(enabled, rememberDefaultIndication(), onClick = onHeaderClick)
            .semantics(mergeDescendants = true) { contentDescription = accessibleContent }
            .padding(headerPadding),
        horizontalArrangement = Arrangement.spacedBy(getUnit(0.5)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (enabled) {
            Icon(if (expanded) GenericImageKeys.chevronDown else GenericImageKeys.chevronRight)
        }
        WithContentColor(titleContentColor, LocalTextStyle provides titleContentStyle) {
            titleContent()
        }
        customContent?.invoke(this)
    }
}
