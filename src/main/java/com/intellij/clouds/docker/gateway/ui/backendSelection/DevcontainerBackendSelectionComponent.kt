/*
 * Lists the IDE backends available on a devcontainer host in a combo box and returns the chosen
 * one. installTo adds the box to a UI DSL panel, awaitInitialization fills it on the EDT with a
 * loading row and then either the fetched IDEs or an error row, and reset hides and empties it.
 * All of them share one model and one visibility flag, and getSelectedIde returns a value only
 * after a successful load has selected an IDE row.
 */
package com.intellij.clouds.docker.gateway.ui.backendSelection

import com.intellij.clouds.docker.gateway.DockerGatewayBundle
import com.intellij.clouds.docker.gateway.utils.BackendsProvider
import com.intellij.clouds.docker.gateway.utils.computeBackend
import com.intellij.docker.agent.devcontainers.Devcontainer
import com.intellij.docker.agent.devcontainers.currentDynamicModel
import com.intellij.docker.agent.util.safeCatching
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.jetbrains.gateway.ssh.HighLevelHostAccessor
import com.jetbrains.gateway.ssh.IdeWithStatus

import javax.swing.JList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class DevcontainerBackendSelectionComponent {
  /**
   * Holds a single Progress or Error row, or the loaded IDE rows; each load clears it first.
   */
  private val myComboboxModel = CollectionComboBoxModel<ComboboxItem>()
  /**
   * Bound through visibleIf, so the box stays hidden until a load starts and again after reset.
   */
  private val myComboBoxIsVisible = AtomicProperty(false)

  /**
   * Row kinds the model can hold; MyRenderer draws each kind differently.
   */
  private sealed class ComboboxItem {
    data object Progress : ComboboxItem()
    class Error(val reason: String) : ComboboxItem()
    class LoadedIde(val ide: IdeWithStatus) : ComboboxItem()
  }

  fun getSelectedIde(): IdeWithStatus {
    // Throws while the loading or error row is selected, or when nothing is selected after reset.
    return (myComboboxModel.selected as? ComboboxItem.LoadedIde)?.ide ?: error("IDE is not selected")
  }

  fun installTo(panel: Panel) {
    panel.row {
      comboBox(myComboboxModel).visibleIf(myComboBoxIsVisible).applyToComponent {
        renderer = MyRenderer()
        // Lets the Progress row's spinning icon animate inside the list renderer.
        putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)
      }.align(Align.FILL).customize(UnscaledGaps(10))
    }
  }

  /**
   * Runs on the EDT because it changes the Swing model; on failure it leaves an Error row selected
   * and rethrows the exception.
   */
  suspend fun awaitInitialization(hostAccessor: HighLevelHostAccessor, devcontainer: Devcontainer) {
    withContext(Dispatchers.EDT) {
      safeCatching {
        // Shows and selects the loading row, and makes the box visible, before the IDE list is
        // fetched.
        myComboboxModel.removeAll()
        myComboboxModel.add(ComboboxItem.Progress)
        myComboboxModel.selectedItem = ComboboxItem.Progress
        myComboBoxIsVisible.set(true)

        val provider = BackendsProvider.getInstance()
        val idesToShow = provider.getAvailableIdes(hostAccessor)

        // Drops the loading row before the IDE rows are inserted.
        myComboboxModel.removeAll()
        val ideItems = idesToShow.map { ComboboxItem.LoadedIde(it) }
        myComboboxModel.addAll(0, ideItems)

        val products = ideItems.map { it.ide.product }
        // Preselect the IDE matching the devcontainer customizations, otherwise the first one
        myComboboxModel.selectedItem = ideItems.firstOrNull {
          // If no listed product matches computeBackend's choice, the first IDE is selected; with
          // an empty list first() throws and the failure branch shows an error row.
          it.ide.product == computeBackend(
            products,
            devcontainer.currentDynamicModel()?.customizations
          )
        } ?: ideItems.first()
      }.onFailure { e ->
        myComboboxModel.removeAll()
        // Uses a generic text when the exception carries no message.
        val error = ComboboxItem.Error(e.message ?: "Cannot load IDEs")
        myComboboxModel.add(error)
        myComboboxModel.selectedItem = error
      }.getOrThrow()
    }
  }

  /**
   * After this, getSelectedIde throws until awaitInitialization runs again.
   */
  fun reset() {
    myComboBoxIsVisible.set(false)
    myComboboxModel.removeAll()
  }

  private class MyRenderer : ColoredListCellRenderer<ComboboxItem>() {
    override fun customizeCellRenderer(
      list: JList<out ComboboxItem?>,
      value: ComboboxItem?,
      index: Int,
      selected: Boolean,
      hasFocus: Boolean,
    ) {
      when (value) {
        is ComboboxItem.Progress -> {
          icon = AnimatedIcon.Default
          append(DockerGatewayBundle.message("DockerGateway.loading"), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES)
        }
        is ComboboxItem.Error -> {
          icon = AllIcons.Ide.FatalError
          append(value.reason)
        }
        is ComboboxItem.LoadedIde -> {
          icon = value.ide.product.icon
          append(value.ide.product.ideName)
          append(" ")
          val status = value.ide.status
          // Grey tail in the form "<version> (<build>) | <status>".
          append(
            value.ide.presentableVersion + " (" + value.ide.buildNumber + ")" + " | " + status.str,
            SimpleTextAttributes.GRAYED_ATTRIBUTES
          )
        }
        // No row is selected, as after reset, so the cell stays blank.
        null -> {}
      }
    }
  }
}
