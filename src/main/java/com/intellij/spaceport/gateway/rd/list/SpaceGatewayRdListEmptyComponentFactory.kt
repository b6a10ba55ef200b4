/*
 * Builds the placeholder panel shown when no list content exists. It holds an animated image and
 * centered HTML text, plus a button that starts creating a new environment only when an action is
 * given. Both public methods call one private builder, which stacks these rows vertically and
 * centers the stack in a MigLayout. The image's animation runs on the UI dispatcher under the
 * supplied lifetime.
 */
package com.intellij.spaceport.gateway.rd.list

import com.intellij.ide.ui.laf.darcula.ui.DarculaButtonUI
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.spaceport.gateway.AbstractSpaceGatewayContext
import com.intellij.spaceport.gateway.ui.createEmptyRemoteDevLabel
import com.intellij.spaceport.gateway.ui.createEmptyRemoteDevLabel2
import com.intellij.spaceport.ui.panel.SpaceComponentWrapper
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import libraries.coroutines.extra.Lifetime
import libraries.coroutines.extra.delay
import libraries.coroutines.extra.launch
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import runtime.Ui
import runtime.reactive.mutableProperty
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

class SpaceGatewayRdListEmptyComponentFactory(context: AbstractSpaceGatewayContext) : AbstractSpaceGatewayContext by context {

  fun createEmptyComponent(lt: Lifetime, rdListVm: SpaceGatewayRdListVm, uiContext: SpaceGatewayRdManagingUiContext): JComponent {
    // Passing this action is what makes the builder add the creation button; each click builds a
    // fresh managing-component factory.
    return createEmptyComponent(lt, bundle().message("rd.list.empty.text")) {
      SpaceGatewayRdManagingComponentFactory(context).createNewEnv(rdListVm, uiContext)
    }
  }

  fun createRdNotReleasedComponent(lt: Lifetime): JComponent {
    // No action is passed, so this variant has no button and a narrower text width of 300 instead
    // of the default 325.
    return createEmptyComponent(lt, bundle().message("rd.list.no.released.yet.text"), 300)
  }

  private fun createEmptyComponent(lifetime: Lifetime, description: String, descriptionMaxWidth: Int = 325, createNewEnvAction: (() -> Unit)? = null): JComponent {
    val icon = createBeautifulAnimatedCatImage(lifetime)
    val descriptionHtml = HtmlBuilder()
      .append(HtmlChunk.div("text-align:center").addText(description))
      .wrapWithHtmlBody()
      .toString()
    val descriptionComponent = BorderLayoutPanel().apply {
      isOpaque = false
      border = JBUI.Borders.empty(20, 0)
      // Caps how wide the description can grow; JBDimension scales the width for the display.
      maximumSize = JBDimension(descriptionMaxWidth, 800)
      addToCenter(JBLabel(descriptionHtml))
    }

    val creationButton = if (createNewEnvAction != null) {
      JButton(bundle().message("rd.list.header.action.text")).apply {
        isOpaque = false
        putClientProperty(DarculaButtonUI.DEFAULT_STYLE_KEY, true)
        addActionListener { createNewEnvAction() }
      }
    }
    else null

    return JPanel(null).apply {
      isOpaque = false
      // Zero gaps and insets with fill let the panel span its whole area, so the centered
      // constraint below places the rows in its middle.
      layout = MigLayout(LC().gridGap("0", "0").insets("0", "0", "0", "0").fill())
      border = JBUI.Borders.empty(21, 24)
      val rowsPanel = JPanel(VerticalLayout(0, 0)).apply {
        isOpaque = false
        add(icon)
        add(descriptionComponent)
        creationButton?.let { add(it) }
      }
      add(rowsPanel, CC().alignY("center").alignX("center"))
    }
  }


  private fun createBeautifulAnimatedCatImage(lifetime: Lifetime): JComponent {
    val wrapper = SpaceComponentWrapper()
    val isSleeping = mutableProperty(true)
    // Each change of the flag swaps the wrapper's content between the two labels.
    isSleeping.forEach(lifetime) {
      wrapper.content = if (it) createEmptyRemoteDevLabel() else createEmptyRemoteDevLabel2()
    }
    // Alternates between the sleeping and awake images
    lifetime.launch(Ui) {
      while (true) {
        // Sleeping lasts 4000 ms and awake 1000 ms, so one full cycle takes 5 seconds; the loop
        // has no exit condition of its own and runs as long as the coroutine launched on the
        // lifetime runs.
        if (isSleeping.value) delay(4000) else delay(1000)
        isSleeping.value = !isSleeping.value
      }
    }
    return wrapper
  }
}
