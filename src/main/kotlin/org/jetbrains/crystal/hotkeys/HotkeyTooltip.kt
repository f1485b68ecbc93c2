package org.jetbrains.crystal.hotkeys

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.app.desktop.compose.unit
import com.jetbrains.toolbox.desktop.hotkeys.Hotkey
import com.jetbrains.toolbox.desktop.hotkeys.format
import org.jetbrains.crystal.RichTooltip
import org.jetbrains.crystal.SecondaryText
import org.jetbrains.crystal.layout.SpacedRow

/**
 * A multi-purpose helper that renders a composite tooltip which shows a description text and a list of hotkeys
 * that can be used to trigger the action.
 *
 * @param tooltip The description of the action
 * @param hotkeys The hotkeys that can be used to trigger the action
 */
@Composable
fun HotkeyTooltip(tooltip: String?, vararg hotkeys: Hotkey) {
  RichTooltip {
    SpacedRow(space = 1.unit) {
      tooltip?.let {
        // Weight without fill lets the description shrink or wrap so the hotkey text keeps its
        // width; both texts share one baseline.
        Text(it, modifier = Modifier.alignByBaseline().weight(1f, fill = false))
      }
      // An empty array yields empty text.
      SecondaryText(hotkeys.joinToString(separator = "/") { Hotkey.format(it) }, modifier = Modifier.alignByBaseline())
    }
  }
}
